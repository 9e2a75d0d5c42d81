package com.lanviren.user.ui.crosscity

import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity

class ShuttleBusActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_shuttle_bus

    override fun initView() {
        setTitle("接送")
    }

    override fun initClick() {
    }
}
