/*
 * Counterpart of PrivacyAgreementSubscriber for the user agreement. It stores the text in the main
 * activity's user field and calls the same showPrivacyAgreement. The loading dialog is dismissed
 * on success or error.
 */
package com.lanviren.user.ui

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject

internal class UserAgreementSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val mainActivity: MainActivity) : ResultDataSubscriber<JsonObject>(helper) {
    override fun onSuccess(msg: String?, data: JsonObject?) {
        data.let {
            // A null reply stores an empty string. showPrivacyAgreement runs either way, so the
            // order of the two agreement replies decides which texts are set at each call.
            val s = it?.optString("content") ?: ""
            mainActivity.user = s
            mainActivity.showPrivacyAgreement()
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
