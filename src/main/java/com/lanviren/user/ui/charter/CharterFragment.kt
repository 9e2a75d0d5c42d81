/*
 * Collects a charter booking through wheels and the reserve-time dialog, keeping the chosen model,
 * day count and formatted time in fields. The host MainActivity supplies the login check, the
 * start place name and the coordinates. book() checks the inputs in a fixed order, toasts the
 * first one missing, then sends the order and opens my orders.
 */
package com.lanviren.user.ui.charter

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.dialog.ChooseReserveTimeDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.CarPrice
import com.lanviren.user.network.request
import com.lanviren.user.ui.MainActivity
import com.lanviren.user.ui.crosscity.wheel
import com.lanviren.user.ui.mine.OrderActivity
import kotlinx.android.synthetic.main.fragment_charter.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * 包车: car model, days, start time, the located place, contact and phone, people and use; a
 * booking shows a success message and the charter list of my orders.
 */
class CharterFragment : BaseFragment() {
    /**
     * Found again from the wheel text, so two models with the same name and price resolve to the
     * first.
     */
    private var model: CarPrice? = null
    /**
     * 0 means not picked; the wheel offers only 1 to 10.
     */
    private var days = 0
    /**
     * The request form from ChooseReserveTimeDialog; empty until a time is picked.
     */
    private var time = ""
    /**
     * Casts on every use, so this fragment must sit in a MainActivity.
     */
    private val main get() = activity as MainActivity

    override fun contentViewId() = R.layout.fragment_charter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_model.setOnClickListener {
            // Models are fetched again on each tap, not cached.
            HttpManager.queryServerCarModels().request(this) { _, data ->
                val l = data.orEmpty()
                // Each wheel entry is name plus price, and the same string is rebuilt to find the
                // model again.
                wheel("车型", l.map { "${it.name} ${it.price}" }) { r ->
                    model = l.first { "${it.name} ${it.price}" == r }
                    tv_model.text = r
                }
            }
        }
        // Drops the trailing 天 to get the number, e.g. 7天 gives 7.
        tv_days.setOnClickListener { wheel("包车天数", (1..10).map { "${it}天" }) { days = it.dropLast(1).toInt(); tv_days.text = it } }
        tv_time.setOnClickListener {
            ChooseReserveTimeDialog().apply {
                arguments = bundleOf("title" to "用车时间")
                callback = object : ChooseReserveTimeDialog.Callback {
                    override fun onOk(label: String, formattedTime: String) {
                        // Qualified because inside the dialog's apply block a bare tv_time would
                        // resolve against the dialog, which is also a Fragment.
                        this@CharterFragment.tv_time.text = label
                        time = formattedTime
                    }
                }
            }.show(parentFragmentManager, "charterTime")
        }
        tv_action.setOnClickListener { book() }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume, so a start place changed in MainActivity shows on return; an
        // empty name reads 当前位置.
        tv_place.text = "用车地点：${main.startName.ifEmpty { "当前位置" }}"
    }

    private fun book() {
        // Login is checked first, so a logged-out user sees no field errors.
        if (!main.checkLogin()) return
        val contact = et_contact.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        // Blank or non-numeric input counts as 0 and fails the people check.
        val people = et_people.text.toString().toIntOrNull() ?: 0
        val use = et_use.text.toString().trim()
        // Each check returns with its toast, so only the first failing input is reported; the
        // model is checked before the days.
        val m = model ?: return myToast("请选择车型")
        when {
            days == 0 -> return myToast("请选择包车天数")
            time.isEmpty() -> return myToast("请选择用车时间")
            contact.isEmpty() -> return myToast("请输入联系人")
            !phone.isValidPhone() -> return myToast("请输入正确的联系电话")
            people <= 0 -> return myToast("请输入乘车人数")
            use.isEmpty() -> return myToast("请输入用途")
        }
        showDialog()
        // The place is sent as main.lon then main.lat, joined by a comma.
        HttpManager.orderCharteredCar(days, time, "${main.lon},${main.lat}", contact, phone, use, people, m.id).request(this) { _, _ ->
            myToast("预约成功，请等待平台确认")
            startActivity<OrderActivity>("type" to 3)
        }
    }
}
