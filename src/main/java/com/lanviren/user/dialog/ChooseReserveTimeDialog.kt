/*
 * Bottom dialog with three NumberPickers whose indexes stand for a day offset, an hour and a
 * ten-minute step. On ok the indexes are rebuilt into a Calendar and checked against the clock;
 * only a future time reaches the callback and closes the dialog.
 */
package com.lanviren.user.dialog

import android.os.Bundle
import android.view.View
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import kotlinx.android.synthetic.main.dialog_choose_reserve_time.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Day (today and the next two), hour and ten-minute wheels. ok gives the shown text ("明天 14:30")
 * and the request form ("yyyy-MM-dd HH:mm:ss"); a time already past is refused.
 */
class ChooseReserveTimeDialog : BottomDialog(R.layout.dialog_choose_reserve_time) {

    /**
     * Set by the caller after construction and not kept in the arguments; if it is null, ok only
     * dismisses.
     */
    var callback: Callback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tv_time_title.text = arguments?.getString("title") ?: ""
        val days = arrayOf("今天", "明天", "后天")
        val hours = Array(24) { String.format("%02d", it) }
        val minutes = Array(6) { String.format("%02d", it * 10) }
        // Each picker shows labels while its value stays an index from 0, which the ok handler
        // maps back, e.g. minute index 3 means 30.
        listOf(view.np_day to days, view.np_hour to hours, view.np_minute to minutes).forEach { (np, values) ->
            np.minValue = 0
            np.maxValue = values.size - 1
            np.displayedValues = values
        }
        view.tv_time_cancel.setOnClickListener { dismiss() }
        view.tv_time_ok.setOnClickListener {
            val time = Calendar.getInstance().apply {
                // Starts from now, moves the day by the index (0 today, 2 the day after tomorrow),
                // then overwrites hour, minute and second; milliseconds keep their current value.
                add(Calendar.DAY_OF_MONTH, view.np_day.value)
                set(Calendar.HOUR_OF_DAY, view.np_hour.value)
                set(Calendar.MINUTE, view.np_minute.value * 10)
                set(Calendar.SECOND, 0)
            }
            // Example: at 14:35, picking 今天 14:30 lands five minutes in the past and only shows
            // the toast; 今天 14:40 passes.
            if (time.timeInMillis < System.currentTimeMillis()) {
                myToast("请选择当前时间之后的时间")
            } else {
                // The label is built from the same arrays the pickers show, e.g. "明天 09:30"; the
                // second string has seconds fixed at 00.
                callback?.onOk("${days[view.np_day.value]} ${hours[view.np_hour.value]}:${minutes[view.np_minute.value]}",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time.time))
                dismiss()
            }
        }
    }

    interface Callback {
        fun onOk(label: String, formattedTime: String)
    }
}
