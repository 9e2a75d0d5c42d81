package com.lanviren.user.network.entity

/** Seats of a shift: numbered 1..totalSeat; occupied lists the taken ones ("1,3"). */
class SeatInfo(val totalSeat: Int = 0, val occupied: String = "")
