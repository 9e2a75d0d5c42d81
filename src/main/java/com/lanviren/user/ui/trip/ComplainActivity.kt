/*
 * Submits a complaint about a driver. The checked radio button's text is the reason and is
 * required, the description may be empty, and success closes the page.
 */
package com.lanviren.user.ui.trip

import android.widget.RadioButton
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_complain.*

/** Complaint about the driver "id": a reason (required) and a description. */
class ComplainActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_complain

    override fun initView() {
        title = "投诉司机"
    }

    override fun initClick() {
        tv_submit.setOnClickListener {
            // With nothing checked, checkedRadioButtonId is -1, findViewById returns null, and the
            // click ends with a toast.
            val checked = findViewById<RadioButton>(rg_reason.checkedRadioButtonId)
                ?: return@setOnClickListener myToast("请选择投诉原因")
            showDialog()
            // The driver id is 0 when the extra is missing.
            HttpManager.complaintService(intent.getIntExtra("id", 0), et_description.text.toString().trim(), checked.text.toString())
                .request(this) { _, _ ->
                    myToast("投诉已提交，我们会尽快处理")
                    finish()
                }
        }
    }
}
