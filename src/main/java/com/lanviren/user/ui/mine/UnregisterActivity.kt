package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.hidePhone
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_unregister.*

/**
 * Unregister the account: on success the session is cleared and RESULT_OK with "toLogin" true
 * goes back through AccountSafeActivity and SettingActivity to the home screen.
 */
class UnregisterActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_unregister

    override fun initView() {
        setTitle("注销账号")
        // An absent "phone" extra is masked as an empty string.
        tv_tip.text = "注销后，账号${(intent.getStringExtra("phone") ?: "").hidePhone()}的余额、优惠券和行程记录将无法找回。"
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            HttpManager.unregister().request(this) { _, _ ->
                SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                // SettingActivity forwards any RESULT_OK with this data unchanged.
                setResult(Activity.RESULT_OK, Intent().putExtra("toLogin", true))
                finish()
            }
        }
    }
}
