// Replacement for Anko's AnkoInternals, written from the app's call sites.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /** An explicit intent for [clazz] carrying each pair as an extra of the value's own type. */
    @JvmStatic
    fun <T> createIntent(context: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(context, clazz).apply { params.forEach { (k, v) -> putExtra(this, k, v) } }

    @JvmStatic
    fun internalStartActivity(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        context.startActivity(createIntent(context, activity, params))

    @JvmStatic
    fun internalStartActivityForResult(activity: Activity, clazz: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) =
        activity.startActivityForResult(createIntent(activity, clazz, params), requestCode)

    @Suppress("UNCHECKED_CAST")
    private fun putExtra(i: Intent, k: String, v: Any?) {
        // Unlike Anko, which puts Char, Short and array values with their own typed putExtra and
        // throws AnkoException for an unknown type, this sends those values through the
        // Serializable branch and throws IllegalArgumentException.
        when (v) {
            null -> i.putExtra(k, null as Serializable?)
            is Int -> i.putExtra(k, v)
            is Long -> i.putExtra(k, v)
            is Double -> i.putExtra(k, v)
            is Float -> i.putExtra(k, v)
            is Boolean -> i.putExtra(k, v)
            is String -> i.putExtra(k, v)
            is CharSequence -> i.putExtra(k, v)
            is Bundle -> i.putExtra(k, v)
            is Parcelable -> i.putExtra(k, v)
            is ArrayList<*> -> if (v.all { it is Parcelable }) i.putParcelableArrayListExtra(k, v as ArrayList<Parcelable>) else i.putExtra(k, v)
            is Serializable -> i.putExtra(k, v)
            else -> throw IllegalArgumentException("Intent extra $k has wrong type ${v.javaClass.name}")
        }
    }
}
