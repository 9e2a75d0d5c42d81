/*
 * Bottom dialog with three share buttons and a cancel button. A share button reports its index to
 * the callback and leaves the dialog open; only cancel dismisses it.
 */
package com.lanviren.user.dialog

import android.os.Bundle
import android.view.View
import com.lanviren.user.R
import kotlinx.android.synthetic.main.dialog_share.view.*

/**
 * Share targets: way 0 WeChat, 1 QQ, 2 SMS/other apps. The caller dismisses after sharing.
 */
class ShareDialog : BottomDialog(R.layout.dialog_share) {

    var callback: Callback? = null

    // Renamed on the JVM because the public var already produces a setCallback(Callback) setter
    // with the same signature.
    @JvmName("setShareCallback")
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tv_share_title.text = if (arguments?.getBoolean("isTrip") == true) "分享行程给好友" else "分享给好友"
        // The list order sets the way number: wx 0, qq 1, sms 2.
        listOf(view.tv_share_wx, view.tv_share_qq, view.tv_share_sms).forEachIndexed { way, v ->
            v.setOnClickListener { callback?.onOk(way) }
        }
        view.tv_share_cancel.setOnClickListener { dismiss() }
    }

    interface Callback {
        fun onOk(way: Int)
    }
}
