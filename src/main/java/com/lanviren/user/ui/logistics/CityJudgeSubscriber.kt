/*
 * Handles the reply to a request made from LogisticsFragment. Success only closes the loading
 * dialog. On code 600 it clears the saved token, userId and noPhone and sends the user to login.
 * Any other error is reported by the base class, the owner goes back, and an alert TipDialog shows
 * the server message.
 */
package com.lanviren.user.ui.logistics

import androidx.core.os.bundleOf
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.dialog.TipDialog

class CityJudgeSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, helper: RequestHelper, private val owner: LogisticsFragment) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        // Success only closes the dialog.
        fragment.dismissDialog()
    }


    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        } else {
            // The base class reports the error before the fragment navigates back, so the alert
            // opens on the screen the user lands on.
            super.onError(code, msg)
            owner.back()
            TipDialog().apply {
                arguments = bundleOf("msg" to msg, "isAlert" to true)
            }.show(owner.fragmentManager!!, "disable")
        }
    }
}
