/*
 * Opens the reserve-time picker titled 设置取货时间; ReserveTimeCallback writes the chosen time back to
 * this fragment's time label and timeFormat.
 */
package com.lanviren.user.ui.logistics

import androidx.core.os.bundleOf
import com.lanviren.user.dialog.ChooseReserveTimeDialog

// 显示预约时间选择框
fun LogisticsFragment.showReserveTimeDialog() {
    val timeDialog = ChooseReserveTimeDialog()
    timeDialog.arguments = bundleOf("title" to "设置取货时间")
    timeDialog.callback = ReserveTimeCallback(this)
    timeDialog.show(fragmentManager!!, "timeLogistics")
}
