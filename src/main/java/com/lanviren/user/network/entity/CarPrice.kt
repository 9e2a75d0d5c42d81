/*
 * One vehicle option with its price, image and name; the mutable isChecked field tracks whether it
 * is selected.
 */
package com.lanviren.user.network.entity

data class CarPrice(
    // 车辆价格
    val amount: Double = 0.0,
    // 车辆ID
    val id: Int = 0,
    // 车辆图片
    val img: String = "",
    // 车辆名称
    val name: String = "",
    val price: String = "",
    // 是否选中
    var isChecked: Boolean = false
)
