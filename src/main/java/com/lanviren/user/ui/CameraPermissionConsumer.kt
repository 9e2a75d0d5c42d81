/*
 * Receives the camera permission result that ScanClick requested. A grant opens ScanActivity with
 * the main activity's start point. A refusal shows a hint and stores a flag.
 */
package com.lanviren.user.ui

import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.lanviren.user.ui.trip.ScanActivity

import io.reactivex.functions.Consumer

import org.jetbrains.anko.startActivity

internal class CameraPermissionConsumer(private val click: ScanClick) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        val mainActivity = click.mainActivity
        if (granted)
            // The start latitude, longitude and name are read from the main activity when the
            // grant arrives.
            mainActivity.startActivity<ScanActivity>("startLat" to mainActivity.startLat, "startLon" to mainActivity.startLon, "startName" to mainActivity.startName)
        else {
            mainActivity.myToast("请在应用权限页面开启相机权限")
            // remember the refusal so later clicks only show the hint
            SPUtils.instance().put("isRefusePermissionCamera", true).apply()
        }
    }
}
