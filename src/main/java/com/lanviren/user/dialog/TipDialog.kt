/*
 * Shows a non-cancellable message dialog whose texts come from arguments and fall back to
 * defaults. The click callback and the dismiss callback are separate fields set before show;
 * "isAlert" hides the cancel button.
 */
package com.lanviren.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import com.lanviren.user.R
import kotlinx.android.synthetic.main.dialog_tip.view.*

/**
 * Message with an ok and a cancel button ("isAlert" keeps only ok). Either button closes the dialog,
 * so the dismiss callback runs after the click callback.
 */
class TipDialog : DialogFragment(R.layout.dialog_tip) {

    // Public and also settable through setCallback; a null value makes both buttons only dismiss.
    var callback: OnClickCallback? = null
    private var dismissCallback: OnDismiss? = null

    // Renamed on the JVM because the public var already produces a setCallback(OnClickCallback)
    // setter with the same signature.
    @JvmName("setClickCallback")
    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    fun setDismissCallback(dismissCallback: OnDismiss) {
        this.dismissCallback = dismissCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments are read as an empty Bundle, so every text takes its default: a blank
        // message, 确定 and 取消.
        val args = arguments ?: Bundle()
        view.tv_tip_msg.text = args.getString("msg", "")
        view.tv_tip_ok.text = args.getString("ok", "确定")
        view.tv_tip_cancel.text = args.getString("cancel", "取消")
        // With cancel hidden, ok is the only way out, because the dialog cannot be cancelled.
        if (args.getBoolean("isAlert")) view.tv_tip_cancel.gone()
        view.tv_tip_ok.setOnClickListener {
            callback?.onOk()
            dismiss()
        }
        view.tv_tip_cancel.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.onDismiss()
    }

    interface OnClickCallback {
        fun onOk()
        fun onCancel()
    }

    fun interface OnDismiss {
        fun onDismiss()
    }
}
