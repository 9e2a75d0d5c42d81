package com.lanviren.user.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an amount with at most two decimals that is not above [max]; other edits are refused.
 */
class NumberInputFilter(private val max: Double) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The whole field is checked as it would read after the edit.
        val result = StringBuilder(dest).replace(dstart, dend, source.substring(start, end)).toString()
        // Emptying the field is always allowed.
        if (result.isEmpty()) return null
        // "12." and "12.34" pass, "12.345" and ".5" fail, and the empty return refuses the edit.
        return if (Regex("\\d+(\\.\\d{0,2})?").matches(result) && result.toDouble() <= max) null else ""
    }
}
