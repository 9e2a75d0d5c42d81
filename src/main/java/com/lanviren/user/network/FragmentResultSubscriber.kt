/*
 * Fragment version of the activity subscriber, with the same success and error handling, except
 * that the dialog is dismissed first.
 */
package com.lanviren.user.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

class FragmentResultSubscriber(private val fragment: BaseFragment, private val success: (String?, Any?) -> Unit, private val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        // The dialog is dismissed before the callback runs, the reverse of the activity
        // subscriber's order.
        fragment.dismissDialog()
        success(msg, data)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // Dismissing before the branch covers every error code.
        fragment.dismissDialog()
        when (code) {
            // 600: login expired, clear the session and go to login
            600 -> {
                // For code 600 this branch never calls super.onError, so the base handler never
                // sees the error.
                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                fragment.gotoLogin()
            }
            else -> super.onError(code, msg)
        }
    }
}
