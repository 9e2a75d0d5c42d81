package com.lanviren.user.ui

import android.app.Activity
import cn.sinata.xldutils.visible
import com.lanviren.user.R
import kotlinx.android.synthetic.main.activity_h5.*

/**
 * Shows "url" (a link, or the HTML content of an agreement) under "title"; with "actionEnable"
 * an agree button returns RESULT_OK.
 */
class H5Activity : TransparentStatusBarActivity() {

    override fun initView() {
        setTitle(intent.getStringExtra("title") ?: "")
        val url = intent.getStringExtra("url") ?: ""
        // Text starting with "http" loads as a page. Any other text is rendered as HTML with no
        // base URL.
        if (url.startsWith("http")) web_h5.loadUrl(url)
        else web_h5.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
        // The agree button is made visible only when the extra is true.
        if (intent.getBooleanExtra("actionEnable", false)) tv_h5_agree.visible()
    }

    override fun initClick() {
        tv_h5_agree.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun setContentView(): Int = R.layout.activity_h5
}
