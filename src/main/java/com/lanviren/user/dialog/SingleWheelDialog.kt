/*
 * Bottom dialog with one NumberPicker over the text of each "data" item. Ok passes the item at the
 * picker index to the callback; both buttons dismiss.
 */
package com.lanviren.user.dialog

import android.os.Bundle
import android.view.View
import cn.sinata.xldutils.gone
import com.lanviren.user.R
import com.lanviren.user.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_single_wheel.view.*

/**
 * One wheel over the strings in "data" ("title"/"subTitle" optional); ok hands the picked text,
 * unchanged, to the callback.
 */
class SingleWheelDialog : BottomDialog(R.layout.dialog_single_wheel) {

    var callback: StringCallback? = null

    // Renamed on the JVM because the public var already produces a setCallback(StringCallback)
    // setter with the same signature.
    @JvmName("setStringCallback")
    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any list is accepted and each element is turned to text with toString; a missing
        // argument gives an empty list.
        val data = (arguments?.get("data") as? List<*>)?.map { it.toString() } ?: listOf()
        view.tv_wheel_title.text = arguments?.getString("title") ?: "请选择"
        val subTitle = arguments?.getString("subTitle")
        if (subTitle == null) view.tv_wheel_sub_title.gone() else view.tv_wheel_sub_title.text = subTitle
        view.np_wheel.minValue = 0
        // With no data the picker still gets a single blank slot (max 0 and a one-item array), and
        // ok then calls nothing.
        view.np_wheel.maxValue = maxOf(data.size - 1, 0)
        view.np_wheel.displayedValues = data.toTypedArray().ifEmpty { arrayOf("") }
        // Stops the wheel from looping from the last entry back to the first.
        view.np_wheel.wrapSelectorWheel = false
        view.tv_wheel_cancel.setOnClickListener { dismiss() }
        view.tv_wheel_ok.setOnClickListener {
            if (data.isNotEmpty()) callback?.onRlt(data[view.np_wheel.value])
            dismiss()
        }
    }
}
