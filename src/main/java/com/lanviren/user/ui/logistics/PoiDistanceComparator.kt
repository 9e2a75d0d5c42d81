/*
 * Orders POI results nearest first by comparing their distance values in ascending order.
 */
package com.lanviren.user.ui.logistics

import com.amap.api.services.core.PoiItem
import java.util.Comparator

class PoiDistanceComparator : Comparator<PoiItem> {

    override fun compare(o1: PoiItem, o2: PoiItem): Int {
        return o1.distance.compareTo(o2.distance)
    }


}
