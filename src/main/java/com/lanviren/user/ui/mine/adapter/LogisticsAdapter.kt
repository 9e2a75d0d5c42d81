/*
 * Binds logistics orders into rows and passes pay and cancel taps up by row position through
 * ClickCallback; the caller does the work.
 */
package com.lanviren.user.ui.mine.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanviren.user.R
import com.lanviren.user.network.entity.Order
import org.jetbrains.anko.setTextColorResource

/**
 * Logistics orders: state 7 offers paying the order, 8 paying the price difference, and 1 and 7
 * (no driver yet) cancelling.
 */
class LogisticsAdapter(val datas: ArrayList<Order>, private val callback: ClickCallback) :
    HFRecyclerAdapter<Order>(datas, R.layout.item_logistics_order) {

    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        holder.setText(R.id.tv_time, data.orderTime)
        holder.setText(R.id.tv_start, data.startAddress)
        holder.setText(R.id.tv_end, data.endAddress)
        holder.setText(R.id.tv_state, data.stateStr)
        holder.bind<TextView>(R.id.tv_state).setTextColorResource(data.stateColor)
        // For state 8 the row shows the price difference instead of the order amount: a
        // differenceMoney of 3.5 prints "¥3.50".
        holder.setText(R.id.tv_money, String.format("¥%.2f", if (data.state == 8) data.differenceMoney else data.orderMoney))
        holder.bind<TextView>(R.id.tv_pay).run {
            // The label and listener are set for every state because rows are recycled; visibility
            // alone decides whether the button can be tapped.
            visibility = if (data.state == 7 || data.state == 8) View.VISIBLE else View.GONE
            text = if (data.state == 8) "支付差价" else "去支付"
            // onPay receives the position captured at bind time, so the caller must read its own
            // list at that index.
            setOnClickListener { callback.onPay(position) }
        }
        holder.bind<TextView>(R.id.tv_cancel).run {
            visibility = if (data.state == 1 || data.state == 7) View.VISIBLE else View.GONE
            setOnClickListener { callback.onCancel(position) }
        }
    }

    interface ClickCallback {
        fun onPay(index: Int)
        fun onCancel(index: Int)
    }
}
