// Replacement for xldutils' top-level extensions (schedulers, view visibility, dialing), written from the app's call sites.
package cn.sinata.xldutils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the request on the io scheduler and delivers on the main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(flowable: Flowable<T>) = flowable.defaultScheduler()

fun View.visible() { visibility = View.VISIBLE }
fun View.invisible() { visibility = View.INVISIBLE }
fun View.gone() { visibility = View.GONE }
fun View.hide() = gone()

@JvmName("visibleOf") fun visible(view: View) = view.visible()
@JvmName("invisibleOf") fun invisible(view: View) = view.invisible()
@JvmName("goneOf") fun gone(view: View) = view.gone()
@JvmName("hideOf") fun hide(view: View) = view.hide()

/** Opens the dialer with the number filled in (nothing happens for an empty number). */
fun Context.callPhone(phone: String?) {
    if (phone.isNullOrBlank()) return
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

@JvmName("callPhoneOf")
fun callPhone(context: Context, phone: String?) = context.callPhone(phone)
