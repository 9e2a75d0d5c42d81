/*
 * Scan button handler: for a logged-in user, it requests the camera permission before scanning.
 */
package com.lanviren.user.ui

import android.Manifest
import android.view.View

import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.tbruyelle.rxpermissions2.RxPermissions

internal class ScanClick(internal val mainActivity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (mainActivity.checkLogin()) {
            val rxPermissions = RxPermissions(mainActivity)
            // With the permission missing and a refusal stored, only the hint shows and no request
            // is made. Otherwise the request runs, even when the permission is already granted.
            if (!rxPermissions.isGranted(Manifest.permission.CAMERA) && SPUtils.instance().getBoolean("isRefusePermissionCamera"))
                mainActivity.myToast("请在应用权限页面开启相机权限")
            else
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(CameraPermissionConsumer(this))
        }
    }
}
