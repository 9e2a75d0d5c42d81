// Plain stand-in for AMap's location SDK (its location device and services cannot run here).
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isMockEnable = false
    var isOnceLocation = false
    var interval = 2000L
}
