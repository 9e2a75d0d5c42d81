/*
 * Holds a driver's profile and car, with every field defaulting to zero or empty.
 */
package com.lanviren.user.network.entity

data class DriverInfo(
    val id: Int = 0,
    val name: String = "",
    val avatar: String = "",
    val phone: String = "",
    val licensePlate: String = "",
    val brand: String = "",
    val carColor: String = "",
    val score: Double = 0.0,
    val orderNum: Int = 0
)
