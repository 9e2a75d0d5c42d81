package com.lanviren.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

/**
 * Routes a request result back to an activity. The loading dialog is dismissed on both success and
 * error.
 */
class ActivityResultSubscriber78(
        private val success: (String, Any?) -> Unit,
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper): ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String, data: Any?) {
        success(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        // 600: login expired, clear the stored session and go to login
        if (code == 600){
            // For 600, the base handler gets a fixed expiry message instead of the server's text.
            super.onError(code, "您的身份已过期，请重新登录")
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            activity.gotoLogin()
        }else{
            super.onError(code, msg)
        }
        // This runs after either branch, so the dialog closes even when redirecting to login.
        activity.dismissDialog()
    }
}
