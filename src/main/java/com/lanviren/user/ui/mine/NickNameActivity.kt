/*
 * Lets the user edit their nickname. The current name arrives in the "name" extra and is shown in
 * a field that filters out emoji and limits input to 8 characters. The title bar's save button
 * sends the trimmed text to the server as the only profile field with a value. On success the new
 * name goes back to the caller with RESULT_OK and the screen closes. An error code of 600 instead
 * clears the stored session keys and opens login.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.text.InputFilter
import android.view.View
import android.widget.Toast
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.utils.DisableEmojiFilter
import kotlinx.android.synthetic.main.activity_nickname.*

class NickNameActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_nickname

    override fun initClick() {
        titleBar.addRightButton("保存", onClickListener = View.OnClickListener {
            // Trimming before the empty check means a name made only of spaces is rejected and
            // never sent.
            val name=et_name.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            HttpManager.updateInfo(avatar = null, birthday = null, nickname = name, sex = null)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun isShowToast() = true
                    override fun onSuccess(msg: String, data: Any?) {
                        Toast.makeText(this@NickNameActivity, "修改成功", Toast.LENGTH_SHORT).show()
                        // The launching intent is reused as the result, so the caller reads the
                        // new name under the same "name" key it sent.
                        setResult(Activity.RESULT_OK, intent.putExtra("name",name))
                        finish()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 600) {
                            super.onError(code, "您的身份已过期，请重新登录")
                            SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                            gotoLogin()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
        })
    }

    override fun initView() {
        setTitle("昵称")
        et_name.setText(intent.getStringExtra("name"))
        et_name.setSelection(intent.getStringExtra("name").length)
        // The filters are set after setText, so a preset name longer than 8 characters is still
        // shown in full; only later edits are capped.
        et_name.filters= arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(8))

    }

}
