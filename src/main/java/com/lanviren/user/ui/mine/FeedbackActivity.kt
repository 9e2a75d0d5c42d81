/*
 * Sends trimmed feedback text through HttpManager.feedback. Empty text is refused with a toast,
 * and success shows a toast and closes the screen.
 */
package com.lanviren.user.ui.mine

import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * Feedback text sent with feedback(); empty text is refused.
 */
class FeedbackActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_feedback

    override fun initView() {
        setTitle("意见反馈")
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // Trimming makes whitespace-only input count as empty.
            val content = et_content.text.toString().trim()
            if (content.isEmpty()) {
                myToast("请输入反馈内容")
                return@setOnClickListener
            }
            HttpManager.feedback(content).request(this) { _, _ ->
                myToast("提交成功")
                finish()
            }
        }
    }
}
