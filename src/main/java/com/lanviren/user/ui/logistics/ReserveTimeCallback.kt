package com.lanviren.user.ui.logistics

import android.widget.TextView
import com.lanviren.user.R
import com.lanviren.user.dialog.ChooseReserveTimeDialog

// 时间选择回调
class ReserveTimeCallback(private val logisticsFragment: LogisticsFragment) : ChooseReserveTimeDialog.Callback {
    /**
     * label is shown to the user; formattedTime is kept in timeFormat for the request.
     */
    override fun onOk(label: String, formattedTime: String) {
        logisticsFragment.requireView().findViewById<TextView>(R.id.tv_time).text = label
        logisticsFragment.timeFormat = formattedTime
    }
}
