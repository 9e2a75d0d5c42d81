/*
 * On the UI thread, stores the found address as the start name, using an empty string when there
 * is none, and shows it in the start field.
 */
package com.lanviren.user.ui.logistics

import android.widget.TextView
import com.lanviren.user.R

class PoiStartNameRunnable(private val subscriber: PoiSearchSubscriber, private val address: String?) : Runnable {
    override fun run() {
        subscriber.logisticsFragment.startName = address ?: ""
        subscriber.logisticsFragment.requireView().findViewById<TextView>(R.id.tv_start)?.text = address
    }
}
