/*
 * Books a shuttle for one leg of the cross-city order passed in the "order" extra. The user types
 * an address, search() lists matching POIs in the chosen city, and tapping one stores it in place.
 * book() then sends the ferry order and opens TripActivity. isStart sets the direction: true runs
 * from the picked place to the order's start station, and false runs from the end station to the
 * picked place.
 */
package com.lanviren.user.ui.crosscity

import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Order
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.trip.TripActivity
import com.lanviren.user.ui.trip.nowTime
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_shuttle_bus.*
import org.jetbrains.anko.startActivity

/**
 * The shuttle of a cross-city "order": from an address to its start station ("isStart"), or from
 * its end station to an address; booking opens the shuttle's trip.
 */
class ShuttleBusActivity : TransparentStatusBarActivity() {
    private val order by lazy { intent.getParcelableExtra<Order>("order") }
    private val isStart by lazy { intent.getBooleanExtra("isStart", false) }
    /**
     * Set only by tapping a search result; book() refuses to send while it is null.
     */
    private var place: PoiItem? = null

    override fun setContentView() = R.layout.activity_shuttle_bus

    override fun initView() {
        setTitle("接送")
        tv_station.text = if (isStart) "送至上车站点：${order?.startAddress}" else "从下车站点出发：${order?.endAddress}"
    }

    override fun initClick() {
        tv_search.setOnClickListener { search() }
        tv_action.setOnClickListener { book() }
    }

    private fun search() {
        val key = et_address.text.toString().trim()
        // An empty or whitespace-only key is refused before any search is built.
        if (key.isEmpty()) return myToast("请输入地址")
        val poiSearch = PoiSearch(this, PoiSearch.Query(key, "", FBApplication.chooseCityName))
        // searchPOI runs through defaultScheduler, and the rows are rebuilt on each result. A
        // failed search shows the same toast as an empty one.
        disposables.add(Flowable.fromCallable { poiSearch.searchPOI() }.defaultScheduler().subscribe({ r ->
            ll_pois.removeAllViews()
            if (r.pois.isEmpty()) myToast("没有找到该地点")
            r.pois.forEach { poi ->
                ll_pois.addView((layoutInflater.inflate(R.layout.item_ride_row, ll_pois, false) as TextView).apply {
                    text = poi.title
                    // Choosing a row stores the POI, copies its title into the field and clears
                    // the list, so the list never shows a stale choice.
                    setOnClickListener { place = poi; et_address.setText(poi.title); ll_pois.removeAllViews() }
                })
            }
        }, { myToast("没有找到该地点") }))
    }

    private fun book() {
        // Without an order the click does nothing; without a chosen place it only toasts.
        val o = order ?: return
        val p = place ?: return myToast("请选择地址")
        if (!checkLogin()) return
        val here = Triple(p.title, p.latLonPoint.latitude, p.latLonPoint.longitude)
        val station = if (isStart) Triple(o.startAddress, o.startLat, o.startLon) else Triple(o.endAddress, o.endLat, o.endLon)
        // With isStart true the picked place is the origin and the start station the destination.
        // False swaps them, so the end station becomes the origin.
        val (origin, destination) = if (isStart) here to station else station to here
        showDialog()
        // The last argument marks the leg: 1 to the start station, 2 from the end station. On
        // success the new trip's id opens TripActivity, using 0 if the reply lacks it, and this
        // screen closes.
        HttpManager.saveOrderFerry(destination.first, destination.second, destination.third, 1, FBApplication.lat, FBApplication.lon, origin.first, origin.second, origin.third,
            nowTime(), "", o.orderId, if (isStart) 1 else 2).request(this) { _, data ->
            startActivity<TripActivity>("id" to (data?.optInt("id") ?: 0), "type" to 1)
            finish()
        }
    }
}
