/*
 * Shows a non-cancellable, frameless dialog with a message and one ok button. The optional dismiss
 * callback is called from onDismiss, so it runs each time the dialog is dismissed, ok included.
 */
package com.lanviren.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.lanviren.user.R
import kotlinx.android.synthetic.main.dialog_alert.view.*

/**
 * One message and one button; without "msg" it tells that the city has no service yet.
 */
class AlertDialog : DialogFragment(R.layout.dialog_alert) {

    // Kept only in this instance, not in the arguments, so a dialog rebuilt from saved state
    // starts with it null.
    private var dismissCallback: OnDismiss? = null

    fun setDismissCallback(dismissCallback: OnDismiss) {
        this.dismissCallback = dismissCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
        // Back presses and outside touches do not close the dialog, so the ok button is the user's
        // only way out.
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tv_alert_msg.text = arguments?.getString("msg") ?: "当前城市暂未开通服务，请选择已开通的城市"
        view.tv_alert_ok.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal; with no callback set, dismissing does nothing more.
        dismissCallback?.onDismiss()
    }

    fun interface OnDismiss {
        fun onDismiss()
    }
}
