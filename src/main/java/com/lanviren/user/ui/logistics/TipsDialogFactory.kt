/*
 * Builds a wheel dialog with amounts 1 to 20, each written as the number followed by a unit
 * character. The picked text is shown in tv_tips, and its number is stored in fastMoney, which
 * onSubmitClick checks for type 4 orders.
 */
package com.lanviren.user.ui.logistics

import android.widget.TextView
import androidx.core.os.bundleOf
import com.lanviren.user.R
import com.lanviren.user.dialog.SingleWheelDialog
import com.lanviren.user.interfaces.StringCallback

internal class TipsDialogFactory(private val owner: LogisticsFragment) : () -> SingleWheelDialog {
    override fun invoke(): SingleWheelDialog {
        return SingleWheelDialog().apply {
            arguments = bundleOf("title" to "修改加急金额", "subTitle" to "加急费用归司机所有，添加将提高应答率", "data" to (1..20).map { "${it}元" })
            setCallback(object : StringCallback {
                override fun onRlt(rlt: String) {
                    owner.view!!.findViewById<TextView>(R.id.tv_tips).text = rlt
                    // drop the trailing currency unit to get the amount
                    owner.fastMoney = rlt.substring(0, rlt.length - 1).toInt()
                }
            })
        }
    }
}
