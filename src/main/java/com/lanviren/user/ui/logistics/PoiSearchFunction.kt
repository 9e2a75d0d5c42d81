/*
 * Runs a blocking POI search and wraps the outcome in a Flowable for an RxJava chain.
 */
package com.lanviren.user.ui.logistics

import cn.sinata.xldutils.rxutils.ResultException
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import io.reactivex.Flowable
import io.reactivex.functions.Function

// POI搜索
class PoiSearchFunction(private val poiSearch: PoiSearch) : Function<PoiSearch, Flowable<PoiResult>> {

    override fun apply(search: PoiSearch): Flowable<PoiResult> {
        return try {
            val result = poiSearch.searchPOI()
            // A null result becomes a ResultException and a thrown exception is re-emitted, so the
            // subscriber's onError handles both cases.
            if (result == null) Flowable.error<PoiResult>(ResultException("")) else Flowable.just(result)
        } catch (e: Exception) {
            e.printStackTrace()
            Flowable.error(e)
        }
    }


}
