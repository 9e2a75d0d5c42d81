// Plain stand-in for AMap's POI search (its web service cannot run here): hands on to Android's
// Geocoder (a keyword searches by name; no keyword and a bound searches around the centre).
package com.amap.api.services.poisearch

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.amap.api.services.core.GeocoderSource
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PoiResult(val pois: ArrayList<PoiItem>)

class PoiSearch(private val context: Context, private val query: Query) {
    class Query(val queryString: String, val category: String, val city: String)
    class SearchBound(val center: LatLonPoint, val range: Int)

    var bound: SearchBound? = null

    fun searchPOI(): PoiResult {
        val geocoder = GeocoderSource.make(context)
        val c = bound?.center
        // The query's category and city and the bound's range are ignored here, unlike AMap's
        // search, which filters by them.
        val found = if (query.queryString.isEmpty() && c != null) geocoder.getFromLocation(c.latitude, c.longitude, 20).orEmpty()
        else byName(geocoder, query.queryString)
        return PoiResult(found.filter { it.hasLatitude() && it.hasLongitude() }.mapTo(ArrayList()) { a ->
            val d = FloatArray(1)
            if (c != null) Location.distanceBetween(c.latitude, c.longitude, a.latitude, a.longitude, d)
            PoiItem(a.featureName ?: a.getAddressLine(0) ?: "", a.getAddressLine(0) ?: "", LatLonPoint(a.latitude, a.longitude), d[0].toInt())
        })
    }

    private fun byName(geocoder: Geocoder, name: String): List<Address> {
        var out: List<Address> = emptyList()
        val done = CountDownLatch(1)
        geocoder.getFromLocationName(name, 20, object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) { out = addresses; done.countDown() }
            override fun onError(errorMessage: String?) { done.countDown() }
        })
        done.await(10, TimeUnit.SECONDS)
        return out
    }
}
