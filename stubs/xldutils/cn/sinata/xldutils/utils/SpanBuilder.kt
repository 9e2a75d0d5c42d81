// Replacement for xldutils' SpanBuilder, written from the app's call sites.
package cn.sinata.xldutils.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat

/** Styles ranges [start, end) of a text; a range outside the text is skipped. */
class SpanBuilder(content: CharSequence) {
    private val text = SpannableString(content)

    private fun span(start: Int, end: Int, what: Any) = apply {
        if (start in 0..end && end <= text.length) text.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun color(context: Context, start: Int, end: Int, colorRes: Int) = span(start, end, ForegroundColorSpan(ContextCompat.getColor(context, colorRes)))

    /** size in dp */
    fun size(start: Int, end: Int, size: Int) = span(start, end, AbsoluteSizeSpan(size, true))

    fun build(): CharSequence = text
}
