/*
 * Binds each message's title, content and insert time into an item_msg row, with no click handling
 * of its own.
 */
package com.lanviren.user.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.lanviren.user.R
import com.lanviren.user.network.entity.Message

class MsgAdapter(data: ArrayList<Message>) : HFRecyclerAdapter<Message>(data, R.layout.item_msg) {
    override fun onBind(holder: ViewHolder, position: Int, data: Message) {
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_content, data.content)
        // insertTime is shown as given, without formatting.
        holder.setText(R.id.tv_time, data.insertTime)
    }
}
