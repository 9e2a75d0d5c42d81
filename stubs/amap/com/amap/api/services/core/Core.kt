// Plain stand-in for AMap's web services (they cannot run here).
package com.amap.api.services.core

import android.content.Context
import android.location.Geocoder

data class LatLonPoint(var latitude: Double, var longitude: Double)

/** A place found by Android's Geocoder; distance in metres from the search centre (0 without one). */
class PoiItem(val title: String, val snippet: String, val latLonPoint: LatLonPoint, val distance: Int)

/** Stand-in only: where POI search gets its Geocoder; a test may hand in one it shadowed. */
object GeocoderSource {
    @JvmStatic var make: (Context) -> Geocoder = { Geocoder(it) }
}
