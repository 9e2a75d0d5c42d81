/*
 * Stores the contact numbers from the phone list. The emergency number goes on the main activity
 * and the service number into FBApplication. Errors take the same code-600 logout path as the
 * other subscribers, and both paths dismiss the loading dialog.
 */
package com.lanviren.user.ui

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.lanviren.user.FBApplication
import com.lanviren.user.network.entity.Phone

internal class PhoneSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val mainActivity: MainActivity) : ResultDataSubscriber<ArrayList<Phone>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<Phone>?) {
        data.let {
            // type 1 is the emergency number, type 2 the service number
            if (it != null)
                // Entries of other types are ignored, and a later entry of a type overwrites an
                // earlier one: entries of type 1 "a" then type 1 "b" leave phoneEmergency as "b".
                for (phone in it)
                    if (phone.type == 1)
                        mainActivity.phoneEmergency = phone.phone
                    else if (phone.type == 2)
                        FBApplication.phoneService = phone.phone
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
