/*
 * Starts the city lookup chain. A successful AMap fix is stored in FBApplication and checked with
 * isOpenCity. OpenCitySubscriber and then BusinessSubscriber carry the chain on and end by calling
 * function. A failed fix calls function at once with false.
 */
package com.lanviren.user.ui

import android.util.Log

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.lanviren.user.FBApplication
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Function

/**
 * func is the list shared with the subscribers, which append to it; function receives the open
 * flag and that list.
 */
internal class CityLocationListener(internal val mainActivity: MainActivity, internal val func: ArrayList<Function>, internal val function: (Boolean, List<Function>) -> Unit) : AMapLocationListener {
    override fun onLocationChanged(location: AMapLocation) {
        // Error code 0 means the fix succeeded; any other code counts as a failure.
        if (location.errorCode == 0) {
            FBApplication.cityCode = location.adCode
            FBApplication.cityName = location.city
            FBApplication.lat = location.latitude
            FBApplication.lon = location.longitude
            HttpManager.isOpenCity(location.adCode).defaultScheduler()
                .subscribe(OpenCitySubscriber(mainActivity, true, mainActivity, this, location))
            Log.e("mmp", location.city)
        } else {
            mainActivity.myToast("定位失败")
            function(false, func)
        }
    }
}
