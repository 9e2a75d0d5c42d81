/*
 * Supplies a new CrossCityFragment on each call, as a no-argument function.
 */
package com.lanviren.user.ui

import com.lanviren.user.ui.crosscity.CrossCityFragment

internal object CrossCityFragmentFactory : () -> CrossCityFragment {
    override fun invoke(): CrossCityFragment {
        return CrossCityFragment()
    }
}
