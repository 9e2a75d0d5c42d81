package com.lanviren.user.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

/**
 * Fragment counterpart of the activity subscribers. Unlike them, it dismisses the dialog before
 * the callback runs.
 */
class FragmentResultSubscriber72(
        private val fragment: BaseFragment,
        private val success: (String, Any?) -> Unit,
        private val showToast: Boolean,
        helper: RequestHelper): ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String, data: Any?) {
        fragment.dismissDialog()
        success(msg, data)
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        // 600: login expired, clear the stored session and go to login
        if (code == 600){
            // For 600, super.onError is never called, so the base class does not handle this code.
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        }else{
            super.onError(code, msg)
        }
    }
}
