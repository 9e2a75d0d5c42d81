/*
 * Binds the user's coupons into rows whose background follows the coupon type.
 */
package com.lanviren.user.ui.mine.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanviren.user.R
import com.lanviren.user.network.entity.Coupon

class MyCouponAdapter(data: ArrayList<Coupon>) : HFRecyclerAdapter<Coupon>(data, R.layout.item_my_coupon) {
    override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {
        holder.bind<View>(R.id.ll_coupon).setBackgroundResource(data.typeBg)
        // The amount and the threshold share one line. A money of 5 and a fullMoney of 30 give
        // "¥5.00  满30.00可用", and a zero threshold is printed the same way.
        holder.setText(R.id.tv_money, String.format("¥%.2f  满%.2f可用", data.money, data.fullMoney))
        holder.setText(R.id.tv_name, "${data.nameStr}  ${data.typeStr}")
        holder.setText(R.id.tv_range, data.rangeStr)
        holder.setText(R.id.tv_time, "有效期至${data.time}")
    }
}
