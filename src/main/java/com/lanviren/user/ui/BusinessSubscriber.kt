/*
 * Last step of the city lookup. It takes the business modules for the located city, adds them to
 * the listener's shared list and reports success through the listener's callback. A non-600 error
 * reports failure with that same list.
 */
package com.lanviren.user.ui

import android.util.Log

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.lanviren.user.network.entity.Function

internal class BusinessSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val locationListener: CityLocationListener) : ResultDataSubscriber<ArrayList<Function>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<Function>?) {
        val functions = data
        // When data is null, the template prints "null" in place of the names.
        Log.e("OKLog", "当前城市业务模块${functions?.joinToString(",") { it -> it.name }}")
        // Adds to the list rather than replacing it, so entries it already held stay; null data
        // adds nothing.
        locationListener.func.addAll(functions ?: arrayListOf())
        locationListener.function(true, locationListener.func)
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
        } else {
            super.onError(code, msg)
            // On code 600 the callback is never called, because the login redirect takes its
            // place.
            locationListener.function(false, locationListener.func)
        }
        activity.dismissDialog()
    }
}
