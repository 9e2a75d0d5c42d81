// Replacement written from the app's call sites: a transparent status bar laid over the content,
// with dark icons when statusDark(true).
package com.github.zackratos.ultimatebar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class UltimateBar private constructor(private val activity: Activity, private val dark: Boolean) {
    class Builder internal constructor(private val activity: Activity) {
        private var dark = false
        fun statusDark(dark: Boolean) = apply { this.dark = dark }
        fun create() = UltimateBar(activity, dark)
    }

    @Suppress("DEPRECATION")
    fun immersionBar() {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
