/*
 * Supplies a new CharterFragment on each call, as a no-argument function.
 */
package com.lanviren.user.ui

import com.lanviren.user.ui.charter.CharterFragment

internal object CharterFragmentFactory : () -> CharterFragment {
    override fun invoke(): CharterFragment {
        return CharterFragment()
    }
}
