/*
 * Binds each Order to an item_charter_order row in a header/footer-capable recycler adapter,
 * filling in the times, the day count, the car model and a state text with its own color. The
 * delete button passes the row's position back through StringCallback as a string.
 */
package com.lanviren.user.ui.mine.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanviren.user.R
import com.lanviren.user.interfaces.StringCallback
import com.lanviren.user.network.entity.Order
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource

data class CharterOrderAdapter(
        val datas: ArrayList<Order>,
        private val callback: StringCallback
) : HFRecyclerAdapter<Order>(datas, R.layout.item_charter_order) {
    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        val gp = holder.bind<View>(R.id.gp_cancel)
        holder.setText(R.id.tv_order_time, data.orderTime)
        holder.setText(R.id.tv_trip_time, data.time)
        // carTime is formatted as an integer day count; for example, 3 gives 3天.
        holder.setText(R.id.tv_day, "%d天".format(data.carTime))
        holder.setText(R.id.tv_car_model, data.serverCarModel)
        holder.setText(R.id.tv_car_state, data.charterState)
        holder.bind<TextView>(R.id.tv_car_state).textColorResource=data.charterStateColor
        // The cancel group is shown only for state 1. Any other state hides it with GONE, so it
        // takes no space.
        gp.visibility = if (data.state == 1) View.VISIBLE else View.GONE
        holder.bind<TextView>(R.id.tv_delete).onClick {
            // The position is captured when the row is bound and is sent as text; for example, row
            // 2 sends "2".
            callback.onRlt("$position")
        }
    }
}
