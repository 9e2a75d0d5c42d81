// Plain stand-in for AMap's location SDK (its location device and services cannot run here):
// a fix of Android's LocationManager; the address parts come from the fix's extras Bundle.
package com.amap.api.location

import android.location.Location

class AMapLocation(fix: Location?, val errorCode: Int, val errorInfo: String = "") : Location(fix ?: Location("")) {
    private fun extra(key: String) = extras?.getString(key) ?: ""
    val city: String get() = extra("city")
    val adCode: String get() = extra("adCode")
    val province: String get() = extra("province")
    val district: String get() = extra("district")
    val address: String get() = extra("address")
}
