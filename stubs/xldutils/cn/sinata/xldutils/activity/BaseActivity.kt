// Replacement for xldutils' BaseActivity, written from the app's call sites.
package cn.sinata.xldutils.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.loginIntent
import io.reactivex.disposables.CompositeDisposable

/** Loading dialog, request subscriptions that end with the screen, and the way to the login screen. */
open class BaseActivity : AppCompatActivity(), RequestHelper {
    override val disposables = CompositeDisposable()
    private var dialog: Dialog? = null

    override fun showDialog() {
        if (isFinishing || isDestroyed) return
        val d = dialog ?: Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog = this
        }
        if (!d.isShowing) d.show()
    }

    override fun dismissDialog() {
        dialog?.takeIf { it.isShowing && !isDestroyed }?.dismiss()
    }

    fun gotoLogin() = startActivity(loginIntent())

    override fun onDestroy() {
        dismissDialog()
        disposables.dispose()
        super.onDestroy()
    }
}
