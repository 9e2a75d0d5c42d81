/*
 * A serializable city with its sites and a pinyin initial worked out from its name.
 */
package com.lanviren.user.network.entity

import com.github.promeg.pinyinhelper.Pinyin
import java.io.Serializable

data class City(
        // 城市ID
        val id: Int = 0,
        // 城市编码
        val code: String = "",
        // 城市名
        val name: String = "",
        // 站点
        val sites: List<Site> = listOf()
) : Serializable {
    /**
     * Names starting with 重庆 are fixed to C instead of the first character's pinyin; an empty name
     * makes name[0] throw.
     */
    val initial: String
        get() = if (name.startsWith("重庆")) "C" else Pinyin.toPinyin(name[0])[0].toString()

}
