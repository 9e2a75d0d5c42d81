/*
 * Reuses the tip layout with fixed texts set in onViewCreated. Each button sends its fixed word to
 * the callback and then dismisses. The dialog stays cancellable, so a back press closes it without
 * calling the callback.
 */
package com.lanviren.user.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.lanviren.user.R
import com.lanviren.user.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_tip.view.*

/**
 * Suggests booking the shuttle to the next stop; the callback gets "ok" or "cancel".
 */
class SpecialSuggestDialog : DialogFragment(R.layout.dialog_tip) {

    // Kept only in memory and set from outside; with none set, the buttons only dismiss.
    private var callback: StringCallback? = null

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tv_tip_msg.text = "您已到达，是否需要预约接送车送您到目的地？"
        view.tv_tip_ok.text = "预约接送"
        view.tv_tip_cancel.text = "暂不需要"
        view.tv_tip_ok.setOnClickListener {
            callback?.onRlt("ok")
            dismiss()
        }
        view.tv_tip_cancel.setOnClickListener {
            callback?.onRlt("cancel")
            dismiss()
        }
    }
}
