/*
 * Lists msgNotice messages of type 1 through a PageLoader, which handles paging and refresh;
 * initView starts the first load.
 */
package com.lanviren.user.ui.mine

import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Message
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.mine.adapter.MsgAdapter
import kotlinx.android.synthetic.main.activity_msg.*

/**
 * System messages (msgNotice type 1), paged.
 */
class MsgActivity : TransparentStatusBarActivity() {

    private val list = ArrayList<Message>()
    // Lazy, so lv_list is looked up only after setContentView has run.
    private val loader by lazy { PageLoader(this, lv_list, MsgAdapter(list), list) { HttpManager.msgNotice(1, it) } }

    override fun setContentView() = R.layout.activity_msg

    override fun initView() {
        setTitle("消息")
        loader.reload()
    }

    override fun initClick() {
    }
}
