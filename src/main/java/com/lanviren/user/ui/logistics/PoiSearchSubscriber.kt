/*
 * Takes the nearest POI's title as the start address and posts the UI update to the main thread; a
 * failure resets the start field instead.
 */
package com.lanviren.user.ui.logistics

import com.amap.api.services.poisearch.PoiResult
import io.reactivex.subscribers.DisposableSubscriber

// POI搜索
class PoiSearchSubscriber(internal val logisticsFragment: LogisticsFragment) : DisposableSubscriber<PoiResult>() {
    override fun onNext(t: PoiResult?) {
        var address: String? = null
        t?.let {
            // Sorting only matters with two or more items; the list is sorted in place by distance
            // so that index 0 is the closest.
            if (it.pois.size > 1) {
                it.pois.sortWith(PoiDistanceComparator())
            }
            if (it.pois.isNotEmpty()) {
                address = it.pois[0].title
            }
        }
        logisticsFragment.requireActivity().runOnUiThread(PoiStartNameRunnable(this, address))
    }

    override fun onError(t: Throwable?) {
        logisticsFragment.requireActivity().runOnUiThread(PoiStartResetRunnable(this))
    }

    override fun onComplete() {

    }
}
