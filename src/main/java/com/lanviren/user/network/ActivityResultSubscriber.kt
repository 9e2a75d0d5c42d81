/*
 * Delivers a request's result to an activity: success data and message go to the supplied
 * callback, and errors go to the base subscriber's handling. The activity's dialog is dismissed on
 * every success and every error.
 */
package com.lanviren.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

class ActivityResultSubscriber(private val success: (String?, Any?) -> Unit, private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        // The callback runs before the dialog is dismissed.
        success(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        when (code) {
            // 600: login expired, clear the session and go to login
            600 -> {
                // The base handler receives this fixed message in place of the server's msg.
                super.onError(code, "您的身份已过期，请重新登录")
                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                activity.gotoLogin()
            }
            else -> super.onError(code, msg)
        }
        // This runs after both branches, including after the jump to login for code 600.
        activity.dismissDialog()
    }
}
