/*
 * Middle step of the city lookup, checking the isOpenCity reply for the listener's fix. An open
 * city is recorded as the chosen city, and its business modules are requested through
 * BusinessSubscriber. A closed city or a non-600 error reports failure through the listener's
 * callback. Every path dismisses the loading dialog.
 */
package com.lanviren.user.ui

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt

import com.amap.api.location.AMapLocation
import com.lanviren.user.FBApplication
import com.lanviren.user.network.HttpManager
import com.google.gson.JsonObject

internal class OpenCitySubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val locationListener: CityLocationListener, private val location: AMapLocation) : ResultDataSubscriber<JsonObject>(helper) {
    override fun onSuccess(msg: String?, data: JsonObject?) {
        // With null data neither branch runs, so the callback is never called.
        data?.let { jsonObject ->
            if (jsonObject.optInt("open") == 1) {
                FBApplication.chooseCityName = location.city
                FBApplication.chooseCityCode = location.adCode
                // The query uses the city, province and district from the same fix. The main
                // activity serves as both the dialog owner and the request helper.
                HttpManager.queryBusiness(location.city, location.province, location.district).defaultScheduler()
                    .subscribe(BusinessSubscriber(locationListener.mainActivity, true, locationListener.mainActivity, locationListener))
            } else {
                locationListener.mainActivity.myToast("当前城市未开通")
                locationListener.function(false, locationListener.func)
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
        } else {
            super.onError(code, msg)
            locationListener.function(false, locationListener.func)
        }
        activity.dismissDialog()
    }
}
