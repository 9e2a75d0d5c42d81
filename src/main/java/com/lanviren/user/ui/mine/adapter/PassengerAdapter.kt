/*
 * Binds frequent passengers into rows. selectMode decides whether the checkbox or the edit and
 * delete buttons are shown, and taps go to the optional callback by position.
 */
package com.lanviren.user.ui.mine.adapter

import android.view.View
import android.widget.CheckBox
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanviren.user.R
import com.lanviren.user.network.entity.Passenger

/**
 * Frequent passengers. In select mode (PassengerDialog) a row shows its checked state; otherwise
 * it offers edit and delete through the callback.
 */
class PassengerAdapter(
    data: ArrayList<Passenger>,
    private val callback: OnClickCallback?,
    private val selectMode: Boolean = false
) : HFRecyclerAdapter<Passenger>(data, R.layout.item_passenger) {

    override fun onBind(holder: ViewHolder, position: Int, data: Passenger) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_phone, data.phone)
        val check = holder.bind<CheckBox>(R.id.cb_check)
        check.visibility = if (selectMode) View.VISIBLE else View.GONE
        // The box mirrors data.checked. No listener is set here, so the selected state is kept in
        // the list by the caller.
        check.isChecked = data.checked
        listOf(holder.bind<View>(R.id.tv_edit), holder.bind<View>(R.id.tv_del)).forEachIndexed { i, v ->
            v.visibility = if (selectMode) View.GONE else View.VISIBLE
            // Index 0 is the edit view and index 1 is the delete view, matching the list order.
            // With a null callback, the taps do nothing.
            v.setOnClickListener { if (i == 0) callback?.onEdit(position) else callback?.onDel(position) }
        }
    }

    interface OnClickCallback {
        fun onDel(position: Int)
        fun onEdit(position: Int)
    }
}
