/*
 * Holds a trip's coordinates, mileage, time, order and state values as one immutable record,
 * keeping most figures as text.
 */
package com.lanviren.user.network.entity

/**
 * Every property has a default, so a no-argument instance holds empty strings and zeros.
 */
data class TrippingInfo(
    val lat: String = "",
    val laveMileage: String = "",
    val laveTime: String = "",
    val lon: String = "",
    val orderId: Int = 0,
    val orderType: Int = 0,
    val reassignNotice: String = "",
    val reservationMileage: String = "",
    val reservationTime: String = "",
    val servedMileage: String = "",
    val servedTime: String = "",
    val state: Int = 0
)
