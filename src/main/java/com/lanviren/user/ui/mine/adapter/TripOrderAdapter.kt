/*
 * Binds each Order to an item_order row of a header/footer-capable recycler adapter, filling time,
 * route and state text, tinting the state label and showing the count label by order type.
 */
package com.lanviren.user.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanviren.user.R
import com.lanviren.user.network.entity.Order
import com.lanviren.user.ui.mine.TripOrderFragment

import org.jetbrains.anko.setTextColorResource

data class TripOrderAdapter(val datas: ArrayList<Order>) : HFRecyclerAdapter<Order>(datas, R.layout.item_order) {


    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        holder.setText(R.id.tv_time, data.orderTime)
        holder.setText(R.id.tv_trip_time, data.time)
        holder.setText(R.id.tv_start, data.startAddress)
        holder.setText(R.id.tv_end, data.endAddress)
        holder.setText(R.id.tv_state, data.stateStr)
        (holder.bind(R.id.tv_state) as TextView).setTextColorResource(data.stateColor)
        // Passenger count is only shown for cross-city orders
        (holder.bind(R.id.tv_num) as TextView).run {
            // Both branches set visibility, so a recycled row from a cross-city order never keeps its
            // count.
            if (data.orderType == TripOrderFragment.TYPE_CROSS) {
                // The count gets the 人 suffix, so num 3 shows "3人".
                text = "${data.num}人"
                visibility = View.VISIBLE
            } else
                visibility = View.GONE
        }

    }
}
