/*
 * A coupon's threshold, discount, name and validity, with display values keyed off userType: a
 * label, a background image and a text saying where it can be used.
 */
package com.lanviren.user.network.entity

import com.lanviren.user.R

data class Coupon(
        // 门槛
        val fullMoney: Double = 0.0,
        // ID
        val id: Int = 0,
        // 优惠
        val money: Double = 0.0,
        // 优惠券名称
        val name: String = "",
        // 有效期
        val time: String = "",
        val type: Int = 0,
        val state: Int = 0,
        // 0通用优惠券 1专车优惠券 2出租车优惠券 3直通车优惠券 4小件物流
        val userType: Int = 0
) {

    val typeStr: String
        get() =
            when (userType) {
                0 -> "通用优惠券"
                1 -> "专车优惠券"
                2 -> "出租车优惠券"
                3 -> "直通车优惠券"
                4 -> "小件物流"
                else -> ""
            }

    /**
     * Only userType 1 and 3 get the orange background; every other value, including unknown ones,
     * falls back to grey.
     */
    val typeBg: Int
        get() =
            when (userType) {
                1, 3 -> R.mipmap.bg_coupon_orange
                else -> R.mipmap.bg_coupon_grey
            }

    val rangeStr: String
        get() =
            when (userType) {
                0 -> "专车、出租车、直通车都可使用"
                1 -> "仅限专车使用"
                2 -> "仅限出租车使用"
                3 -> "仅限直通车使用"
                4 -> "仅限小件物流使用"
                else -> ""
            }

    /**
     * Names longer than six characters are cut to six and followed by an ellipsis, so a
     * 9-character name shows 6 characters then "...".
     */
    val nameStr: String
        get() = if (name.length <= 6) name else name.substring(0,6) + "..."

}
