/*
 * Base for screens with a transparent title bar and dark status bar icons. onCreate sets the
 * layout given by the subclass, styles the bar, and only then calls initView and initClick, so
 * both can use the inflated views. It also offers login and bound-phone checks built on SPUtils,
 * and an image directory under external storage.
 */
package com.lanviren.user.ui

import android.os.Bundle
import android.os.Environment
import androidx.annotation.LayoutRes
import com.lanviren.user.R
import com.lanviren.user.ui.login.BindPhoneActivity
import com.lanviren.user.ui.login.LoginActivity
import cn.sinata.xldutils.activity.TitleActivity
import cn.sinata.xldutils.utils.SPUtils
import com.github.zackratos.ultimatebar.UltimateBar
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.startActivity
import java.io.File

abstract class TransparentStatusBarActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This calls the abstract, no-argument overload, which returns a layout id, not Activity's
        // setContentView.
        setContentView(setContentView())
        //设置titleBar
        titleBar.setTitleColor(R.color.textColor)
        titleBar.setBackgroundColorResource(R.color.transparent)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)
        UltimateBar.with(this)
                .statusDark(true)
                .create().immersionBar()
        initView()
        initClick()
    }

    abstract fun initView()

    abstract fun initClick()


    @LayoutRes
    abstract fun setContentView(): Int

    /**
     * A stored userId of -1 counts as logged out. With openLogin false the method only reports
     * this and does not open LoginActivity.
     */
    fun checkLogin(openLogin: Boolean = true): Boolean {
        if (SPUtils.instance().getInt("userId") == -1) {
            if (openLogin) {
                startActivity<LoginActivity>()
            }
            return false
        }
        return true
    }

    fun checkPhone(): Boolean {
        // A stored "noPhone" true sends the user to bind a phone and returns false.
        if (SPUtils.instance().getBoolean("noPhone")) {
            startActivity<BindPhoneActivity>()
            return false
        }
        return true
    }

    protected fun getPath(): String? {
        val path: String = Environment.getExternalStorageDirectory().toString() + "/" + "Luban" + "/image/"
        val file = File(path)
        // The result of mkdirs is ignored, so the path, with its trailing slash, is returned even
        // if the folder could not be made.
        file.mkdirs()
        return path
    }

}
