package com.lanviren.user.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji (symbol characters, their joiners, variation selectors and skin tones) from typed
 * or pasted text.
 */
class DisableEmojiFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var i = start
        while (i < end) {
            // Walking by code point keeps surrogate pairs whole, so a two-char emoji is dropped
            // entirely.
            val cp = Character.codePointAt(source, i)
            if (!isEmoji(cp)) kept.appendCodePoint(cp)
            i += Character.charCount(cp)
        }
        // Returning null keeps the source as typed when nothing was dropped; otherwise only the
        // kept text goes in.
        return if (kept.length == end - start) null else kept
    }

    /**
     * Other symbols, the zero-width joiner, the keycap mark, variation selectors and skin-tone
     * modifiers.
     */
    private fun isEmoji(cp: Int) = Character.getType(cp) == Character.OTHER_SYMBOL.toInt()
            || cp == 0x200D || cp == 0x20E3 || cp in 0xFE00..0xFE0F || cp in 0x1F3FB..0x1F3FF
}
