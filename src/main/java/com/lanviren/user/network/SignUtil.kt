package com.lanviren.user.network

import java.security.MessageDigest

object SignUtil {
    /**
     * MD5 (lower-case hex) of "key=value" pairs joined by "&" in key order, "sign" left out.
     */
    fun getSign(map: Map<String, Any>): String {
        // Keys are sorted before joining, e.g. {b=2, a=1, sign=x} gives "a=1&b=2".
        val text = map.toSortedMap().filterKeys { it != "sign" }.entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
