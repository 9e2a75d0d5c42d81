// Plain stand-in for AMap's route search (its web service cannot run here).
package com.amap.api.services.route

import com.amap.api.services.core.LatLonPoint

/** distance in metres, duration in seconds, polyline the points of the path. */
class DrivePath(val distance: Float, val duration: Long, val polyline: List<LatLonPoint>)

class DriveRouteResult(val startPos: LatLonPoint, val targetPos: LatLonPoint, val paths: List<DrivePath>)
class BusRouteResult
class WalkRouteResult
class RideRouteResult
