// Replacement for xldutils' RequestHelper, written from the app's call sites.
package cn.sinata.xldutils.rxutils

import android.content.Context
import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A screen that shows a loading dialog and owns the subscriptions made for it (disposed when it is destroyed). */
interface RequestHelper {
    val disposables: CompositeDisposable
    fun showDialog()
    fun dismissDialog()
    fun Disposable.onBindHelper() {
        disposables.add(this)
    }
}

/** The login screen is the activity answering "<packageName>.action.LOGIN". */
internal fun Context.loginIntent() = Intent("$packageName.action.LOGIN").setPackage(packageName)
