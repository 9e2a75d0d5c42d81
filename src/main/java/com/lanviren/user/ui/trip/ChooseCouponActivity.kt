/*
 * Lists the coupons usable for one order and returns the tapped one. The order id and type from
 * the extras go into queryCoupon for each page. A PageLoader fills datas, which the inline adapter
 * binds. A tap sends back RESULT_OK with the coupon's id and money.
 */
package com.lanviren.user.ui.trip

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Coupon
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.mine.PageLoader
import kotlinx.android.synthetic.main.activity_choose_coupon.*

/**
 * Coupons usable for order "id" of type "type"; a tap returns the coupon's "id" and "money".
 */
class ChooseCouponActivity : TransparentStatusBarActivity() {
    // Read lazily because an Activity's intent is not yet set while fields initialise; a missing
    // extra becomes 0.
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("type", 0) }
    private val datas = arrayListOf<Coupon>()
    private val adapter = object : HFRecyclerAdapter<Coupon>(datas, R.layout.item_choose_coupon) {
        override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {
            holder.bind<View>(R.id.ll_coupon).setBackgroundResource(data.typeBg)
            holder.setText(R.id.tv_money, String.format("¥%.2f", data.money))
            // A threshold of zero or less shows "无门槛"; a fullMoney of 20 gives "满20.00可用".
            holder.setText(R.id.tv_full, if (data.fullMoney > 0) String.format("满%.2f可用", data.fullMoney) else "无门槛")
            holder.setText(R.id.tv_name, "${data.nameStr}（${data.typeStr}）")
            holder.setText(R.id.tv_range, data.rangeStr)
            holder.setText(R.id.tv_time, data.time)
        }
    }

    override fun setContentView() = R.layout.activity_choose_coupon

    override fun initView() {
        setTitle("选择优惠券")
        PageLoader(this, lv_coupon, adapter, datas) { page -> HttpManager.queryCoupon(id, type, page) }.reload()
    }

    override fun initClick() {
        // The position indexes datas directly, so it must be the same list the loader fills.
        adapter.setOnItemClickListener { _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("id", datas[position].id).putExtra("money", datas[position].money))
            finish()
        }
    }
}
