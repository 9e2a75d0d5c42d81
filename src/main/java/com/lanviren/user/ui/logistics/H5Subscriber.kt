/*
 * Handles the reply to the H5 content request that onSubmitClick makes for a first order. On
 * success it reads the content field of the returned JSON object as a URL and opens H5Activity for
 * a result with request code 1033. Errors take the same path as the other subscribers: code 600
 * clears the saved login and goes to login, and any other code goes to the base class.
 */
package com.lanviren.user.ui.logistics

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString
import com.lanviren.user.ui.H5Activity
import com.google.gson.JsonObject
import org.jetbrains.anko.internals.AnkoInternals

class H5Subscriber(private val fragment: BaseFragment, private val showToast: Boolean, helper: RequestHelper, private val owner: LogisticsFragment) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // When data is null, the URL falls back to an empty string instead of failing.
        val url = (data as JsonObject?)?.optString("content") ?: ""
        owner.startActivityForResult(AnkoInternals.createIntent(owner.requireActivity(), H5Activity::class.java, arrayOf("url" to url, "title" to "小件物流服务协议", "actionEnable" to true)), 1033)
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        if (code == 600) {
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            fragment.gotoLogin()
        } else {
            super.onError(code, msg)
        }
    }
}
