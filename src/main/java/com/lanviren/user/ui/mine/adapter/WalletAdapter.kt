/*
 * Binds WalletRecord rows where the constructor's type picks the fields: type 4 shows name over
 * integral, other types show money as a yuan amount over name, and only type 3 uses insertTime for
 * the date.
 */
package com.lanviren.user.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.lanviren.user.R
import com.lanviren.user.network.entity.WalletRecord

import java.util.ArrayList

class WalletAdapter(data: ArrayList<WalletRecord>, private val type: Int) : HFRecyclerAdapter<WalletRecord>(data, R.layout.item_wallet) {
    override fun onBind(holder: ViewHolder, position: Int, data: WalletRecord) {
        // Money is rounded to two decimals, so 12.5 shows as "¥12.50".
        val title = if (type == 4) data.name else "¥${String.format("%.2f", data.money)}"
        holder.setText(R.id.tv_money, title)
        holder.setText(R.id.tv_time, if (type == 3) data.insertTime else data.time)
        holder.setText(R.id.tv_type, if (type == 4) data.integral else data.name)
    }
}
