// Plain stand-in for AMap's location SDK (its location device and services cannot run here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
