package com.lanviren.user.ui.mine

import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_safety.*

/**
 * Safety: the real-name state ("state" 1 verified) and the emergency contact ("emergency",
 * "phone"), which is saved with setEmergency. An empty name, an invalid phone or the user's own
 * phone ("myPhone") is refused.
 */
class SafetyActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_safety

    override fun initView() {
        setTitle("安全中心")
        tv_state.text = if (intent.getIntExtra("state", 0) == 1) "已实名认证" else "未实名认证"
        et_name.setText(intent.getStringExtra("emergency"))
        et_phone.setText(intent.getStringExtra("phone"))
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            val name = et_name.text.toString().trim()
            // Only the name is trimmed before checking.
            val phone = et_phone.text.toString()
            // Checks run in order, and the first failing one shows its toast and sends nothing.
            when {
                name.isEmpty() -> myToast("请输入紧急联系人姓名")
                !phone.isValidPhone() -> myToast("请输入正确的手机号")
                // If the "myPhone" extra is absent, this never matches.
                phone == intent.getStringExtra("myPhone") -> myToast("紧急联系人不能是本人")
                else -> HttpManager.setEmergency(name, phone).request(this) { _, _ ->
                    // The trip share sends its SMS to this number.
                    FBApplication.emergency = phone
                    myToast("设置成功")
                    finish()
                }
            }
        }
    }
}
