/*
 * Handles the banner-ads reply. A non-empty list opens a BannerDialog on the main activity. Code
 * 600 clears the stored login and sends the user to log in. Success and error both end by
 * dismissing the loading dialog.
 */
package com.lanviren.user.ui

import androidx.core.os.bundleOf

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.lanviren.user.dialog.BannerDialog

internal class AdsSubscriber<T>(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val mainActivity: MainActivity) : ResultDataSubscriber<ArrayList<T>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<T>?) {
        data.let {
            // A null or empty list shows no dialog; the loading dialog is still dismissed.
            if (it != null && !it.isEmpty())
                BannerDialog().apply {
                    // The whole list goes to the dialog under the "data" argument key.
                    arguments = bundleOf("data" to it)
                    show(mainActivity.supportFragmentManager, "banner")
                }
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // 600: the login session has expired
        if (code == 600) {
            super.onError(code, "您的身份已过期，请重新登录")
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            activity.gotoLogin()
        } else
            super.onError(code, msg)
        activity.dismissDialog()
    }
}
