/*
 * Shows a non-cancellable dialog that renders two HTML texts from the arguments, with agree and
 * refuse buttons. Agree stores the flag and then dismisses; refuse only dismisses. The dismiss
 * callback fires in both cases, so the flag is what tells the two apart.
 */
package com.lanviren.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.R
import kotlinx.android.synthetic.main.dialog_user_rule.view.*

/**
 * Shows the privacy text and the user agreement ("privacy", "user"); agreeing stores SP "isAgree",
 * which the callers read once the dialog is gone.
 */
class UserRuleDialog : DialogFragment(R.layout.dialog_user_rule) {

    private var dismissCallback: OnDismiss? = null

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
        // Parsed in legacy HTML mode; a missing argument renders as empty text.
        view.tv_rule_privacy.text = HtmlCompat.fromHtml(arguments?.getString("privacy") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.tv_rule_user.text = HtmlCompat.fromHtml(arguments?.getString("user") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.tv_rule_agree.setOnClickListener {
            // The flag is put before dismiss(), the call that leads to the dismiss callback.
            SPUtils.instance().put("isAgree", true).apply()
            dismiss()
        }
        // Refusing writes nothing, so a flag stored by an earlier agree stays as it is.
        view.tv_rule_refuse.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.onDismiss()
    }

    fun interface OnDismiss {
        fun onDismiss()
    }
}
