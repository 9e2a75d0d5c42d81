// Replacement for xldutils' SPUtils, written from the app's call sites.
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.SharedPreferences
import cn.sinata.xldutils.application.BaseApplication

/** Reads the file named by BaseApplication.getSPName(); put/remove are chained and stored by apply(). */
class SPUtils private constructor(private val sp: SharedPreferences) {
    private val editor: SharedPreferences.Editor by lazy { sp.edit() }

    companion object {
        @JvmStatic
        fun instance(): SPUtils = BaseApplication.app.let { SPUtils(it.getSharedPreferences(it.getSPName(), Context.MODE_PRIVATE)) }
    }

    fun getInt(key: String, default: Int = -1) = sp.getInt(key, default)
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default
    fun getBoolean(key: String, default: Boolean = false) = sp.getBoolean(key, default)

    fun put(key: String, value: Any?): SPUtils {
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        return this
    }

    fun remove(key: String): SPUtils {
        editor.remove(key)
        return this
    }

    fun apply() = editor.apply()
}
