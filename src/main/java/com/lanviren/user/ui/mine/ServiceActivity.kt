/*
 * Shows the customer service number and sends messages to service. The number is cached in
 * FBApplication.phoneService. When the cache is empty, the number is fetched for the chosen city
 * and the label is redrawn once it arrives, so the first showPhone may show only the prefix.
 */
package com.lanviren.user.ui.mine

import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_service.*

/**
 * Customer service: the service number (phone type 2 of the chosen city, kept in
 * FBApplication.phoneService) opens the dialer; a message to service is sent with leaveMessage,
 * empty text refused.
 */
class ServiceActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_service

    override fun initView() {
        setTitle("联系客服")
        showPhone()
        if (FBApplication.phoneService.isEmpty()) {
            // The request runs only when the cache is empty. The first entry of type 2 is kept. If
            // there is none, or the data is null, the cache stays empty and the next visit fetches
            // again.
            HttpManager.getPhone(FBApplication.chooseCityCode).request(this, false) { _, data ->
                FBApplication.phoneService = data?.firstOrNull { it.type == 2 }?.phone ?: ""
                showPhone()
            }
        }
    }

    private fun showPhone() {
        tv_phone.text = "客服电话：${FBApplication.phoneService}"
    }

    override fun initClick() {
        tv_phone.setOnClickListener {
            callPhone(this, FBApplication.phoneService)
        }
        tv_action.setOnClickListener {
            val content = et_content.text.toString().trim()
            if (content.isEmpty()) {
                myToast("请输入留言内容")
                return@setOnClickListener
            }
            // The text field is cleared only after the server accepts the message, so a failed
            // send keeps what the user typed.
            HttpManager.leaveMessage(content).request(this) { _, _ ->
                myToast("留言成功")
                et_content.setText("")
            }
        }
    }
}
