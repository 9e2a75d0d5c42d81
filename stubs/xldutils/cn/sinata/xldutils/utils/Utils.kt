// Replacement for xldutils' small helpers (toast, JsonObject readers, time, phone, id card), written from the app's call sites.
package cn.sinata.xldutils.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale

fun Context.myToast(msg: CharSequence, isShort: Boolean = true) =
    Toast.makeText(this, msg, if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()

fun Fragment.myToast(msg: CharSequence, isShort: Boolean = true) {
    context?.myToast(msg, isShort)
}

private inline fun <R> JsonObject.opt(key: String, default: R, read: (com.google.gson.JsonElement) -> R): R =
    get(key)?.takeUnless { it.isJsonNull }?.let { runCatching { read(it) }.getOrNull() } ?: default

fun JsonObject.optInt(key: String, default: Int = 0) = opt(key, default) { it.asInt }
fun JsonObject.optDouble(key: String, default: Double = 0.0) = opt(key, default) { it.asDouble }
fun JsonObject.optString(key: String, default: String = "") = opt(key, default) { it.asString }

private val timeFormats = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

/** Milliseconds of a time written as "yyyy-MM-dd HH:mm[:ss]", "yyyy-MM-dd" or as digits (10 digits = seconds); 0 when unreadable. */
@JvmName("parserTimeOf")
fun parserTime(time: String?): Long = time.parserTime()

fun String?.parserTime(): Long {
    val s = this?.trim().orEmpty()
    if (s.isEmpty()) return 0L
    if (s.all { it.isDigit() }) return s.toLong().let { if (s.length == 10) it * 1000 else it }
    for (f in timeFormats) runCatching { return SimpleDateFormat(f, Locale.CHINA).parse(s)!!.time }
    return 0L
}

/** "13812345678" -> "138****5678" */
fun String.hidePhone() = if (length >= 11) replaceRange(3, 7, "****") else this

fun String.isValidPhone() = matches(Regex("^1\\d{10}$"))

/** 18-character resident id with a valid check digit, or the old 15-digit form. */
fun String.isValidIdCard(): Boolean {
    if (matches(Regex("^\\d{15}$"))) return true
    if (!matches(Regex("^\\d{17}[\\dXx]$"))) return false
    val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (this[it] - '0') * w[it] }
    return "10X98765432"[sum % 11] == this[17].uppercaseChar()
}
