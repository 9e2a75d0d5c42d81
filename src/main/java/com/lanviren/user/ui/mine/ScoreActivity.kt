/*
 * Shows the user's points from the "score" extra; the page has no clicks to handle.
 */
package com.lanviren.user.ui.mine

import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_score.*

/**
 * The user's points ("score", from UserInfo.integral).
 */
class ScoreActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_score

    override fun initView() {
        setTitle("我的积分")
        // A missing and an empty "score" both show "0": ifEmpty turns "" into null, so the elvis
        // catches both cases.
        tv_score.text = intent.getStringExtra("score")?.ifEmpty { null } ?: "0"
    }

    override fun initClick() {
    }
}
