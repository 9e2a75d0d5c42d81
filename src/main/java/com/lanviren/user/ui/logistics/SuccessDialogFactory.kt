/*
 * Builds the alert TipDialog shown after an order is placed. When that dialog is dismissed, it
 * opens OrderActivity with type 4. Each invoke creates a new dialog, so the caller must show the
 * one it gets.
 */
package com.lanviren.user.ui.logistics

import androidx.core.os.bundleOf
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.ui.mine.OrderActivity
import org.jetbrains.anko.internals.AnkoInternals

internal class SuccessDialogFactory(private val owner: LogisticsFragment) : () -> TipDialog {
    override fun invoke(): TipDialog {
        return TipDialog().apply {
            arguments = bundleOf("msg" to "您已下单成功，我们将根据预约时间安排人员领取物品，请保持电话通畅！", "isAlert" to true)
            setDismissCallback(object : TipDialog.OnDismiss {
                override fun onDismiss() {
                    AnkoInternals.internalStartActivity(owner.requireActivity(), OrderActivity::class.java, arrayOf("type" to 4))
                }
            })
        }
    }
}
