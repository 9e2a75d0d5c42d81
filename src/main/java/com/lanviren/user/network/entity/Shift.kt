package com.lanviren.user.network.entity

/** A departure of a line (time "HH:mm") with its driver and car. */
class Shift(
        val id: Int = 0,
        val time: String = "",
        val driverId: Int = 0,
        val carId: Int = 0,
        val driverName: String = "",
        val licensePlate: String = "",
        val serverCarModelId: Int = 0
)
