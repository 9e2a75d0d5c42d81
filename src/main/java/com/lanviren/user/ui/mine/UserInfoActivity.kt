/*
 * Shows the profile passed in as extras and lets the nickname be changed. Tapping the nickname
 * opens NickNameActivity with the current name. A RESULT_OK carrying "name" replaces the shown
 * nickname. The other fields are display only.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.startActivityForResult

/**
 * Profile: avatar, nickname, sex ("1" male, "2" female) and birthday; the nickname opens
 * NickNameActivity, which saves it, and its returned name is shown.
 */
class UserInfoActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_user_info

    override fun initView() {
        setTitle("个人资料")
        iv_avatar.setImageURI(intent.getStringExtra("avatar") ?: "")
        tv_nick.text = intent.getStringExtra("nickName")
        tv_sex.text = "性别：" + when (intent.getStringExtra("sex")) {
            "1" -> "男"
            "2" -> "女"
            else -> "未设置"
        }
        // An absent and an empty birthday both read "未设置".
        tv_birthday.text = "生日：" + (intent.getStringExtra("birthday")?.ifEmpty { null } ?: "未设置")
    }

    override fun initClick() {
        tv_nick.setOnClickListener {
            startActivityForResult<NickNameActivity>(1, "name" to tv_nick.text.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK updates the name, because request code 1 is the only request started here.
        // A result without data leaves the name as it was.
        if (resultCode == Activity.RESULT_OK && data != null) tv_nick.text = data.getStringExtra("name")
    }
}
