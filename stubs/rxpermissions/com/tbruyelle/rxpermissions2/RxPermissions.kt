// Replacement written from the app's call sites: answers from Android's own permission state
// (a test grants with Robolectric's ShadowApplication.grantPermissions); no prompt is shown.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import io.reactivex.Observable

/**
 * Empty requests emit true; RxPermissions throws instead.
 */
class RxPermissions(private val activity: Activity) {
    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Emits true when every permission is granted, else false. */
    fun request(vararg permissions: String): Observable<Boolean> =
        Observable.fromCallable { permissions.all { isGranted(it) } }
}
