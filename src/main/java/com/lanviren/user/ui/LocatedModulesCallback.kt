/*
 * Matches the callback type CityLocationListener expects. Whether the city is open or not, it
 * shows the title bar and passes the flag, the modules and the stored coordinates to initTwoView.
 */
package com.lanviren.user.ui

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.visible

import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.entity.Function

internal class LocatedModulesCallback(private val mainActivity: MainActivity) : (Boolean, List<Function>) -> Unit {
    override fun invoke(isOpen: Boolean, functions: List<Function>) {
        mainActivity.findViewById<ConstraintLayout>(R.id.cl_title).visible()
        mainActivity.initTwoView(isOpen, functions, FBApplication.lat, FBApplication.lon)
    }
}
