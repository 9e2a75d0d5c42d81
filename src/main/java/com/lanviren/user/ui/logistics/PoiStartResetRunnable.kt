/*
 * On the UI thread, clears the start name and shows the 点击选择起点 prompt in the start field.
 */
package com.lanviren.user.ui.logistics

import android.widget.TextView
import com.lanviren.user.R

class PoiStartResetRunnable(private val subscriber: PoiSearchSubscriber) : Runnable {
    override fun run() {
        subscriber.logisticsFragment.startName = ""
        subscriber.logisticsFragment.requireView().findViewById<TextView>(R.id.tv_start).text = "点击选择起点"
    }
}
