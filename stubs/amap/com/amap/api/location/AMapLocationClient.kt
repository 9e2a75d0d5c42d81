// Plain stand-in for AMap's location SDK (its location device and services cannot run here):
// reports the fix that Android's LocationManager holds (the newest last known location; a test
// sets it with Robolectric's ShadowLocationManager.setLastKnownLocation, later fixes with
// simulateLocation). No fix gives errorCode 12.
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {
    private val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var started = false
    private val updates = LocationListener { report(it) }

    fun setLocationOption(option: AMapLocationClientOption) { this.option = option }

    fun setLocationListener(listener: AMapLocationListener) { this.listener = listener }

    /** Answers on the main thread: once, or once and then on every new fix until stopLocation. */
    fun startLocation() {
        stopLocation()
        started = true
        Handler(Looper.getMainLooper()).post {
            if (!started) return@post
            report(lastFix())
            if (option.isOnceLocation) started = false
            else for (p in lm.allProviders) try {
                lm.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper())
            } catch (e: RuntimeException) {
            }
        }
    }

    fun stopLocation() {
        started = false
        lm.removeUpdates(updates)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun lastFix(): Location? = try {
        lm.allProviders.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }

    @Suppress("DEPRECATION")
    private fun report(fix: Location?) {
        val ok = fix != null && (option.isMockEnable || !fix.isFromMockProvider)
        listener?.onLocationChanged(if (ok) AMapLocation(fix, 0) else AMapLocation(null, 12, "no location fix"))
    }
}
