package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivityForResult

/**
 * Settings: account and security, and log out. Log out clears the session and returns RESULT_OK
 * with "toLogin" true; a RESULT_OK from account and security (phone changed, unregistered) is
 * passed up unchanged.
 */
class SettingActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_setting

    override fun initView() {
        setTitle("设置")
    }

    override fun initClick() {
        tv_account.setOnClickListener {
            // An absent "phone" extra is passed on as an empty string.
            startActivityForResult<AccountSafeActivity>(1, "phone" to (intent.getStringExtra("phone") ?: ""))
        }
        tv_logout.setOnClickListener {
            // This removes the same session keys that PageLoader's code 600 and UnregisterActivity
            // remove.
            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
            setResult(Activity.RESULT_OK, Intent().putExtra("toLogin", true))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK is forwarded with its data, whatever the requestCode. This lets "toLogin"
        // from UnregisterActivity reach the caller.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }
}
