package com.lanviren.user.ui

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.visible

import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.entity.Function

internal class MainActivityInitView1Lambda1(private val mainActivity: MainActivity) : (Boolean, List<Function>) -> Unit {
    override fun invoke(z: Boolean, fucS: List<Function>) {
        // The title bar is shown on both success and failure, before the lower views are built.
        mainActivity.findViewById<ConstraintLayout>(R.id.cl_title).visible()
        mainActivity.initTwoView(z, fucS, FBApplication.lat, FBApplication.lon)
    }
}
