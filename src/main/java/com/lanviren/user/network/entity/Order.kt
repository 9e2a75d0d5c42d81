/*
 * Holds one order of any type and maps its numeric state to a label and a color resource. The
 * charter getters read the same state field with the charter numbering. Parcelling goes through
 * JsonParcelable, so every field, the mutable state included, travels as Gson JSON.
 */
package com.lanviren.user.network.entity

import com.lanviren.user.R

/**
 * An order of any type (orderType 1 special car, 2 taxi, 3 cross city, 4/5 logistics, 6 charter).
 * state: 1 waiting for a driver, 2-3 driver on the way, 4 driver arrived, 5-6 in service,
 * 7 to pay, 8 to rate (logistics: price difference to pay), 9 finished, 10 cancelled,
 * 11 reassigning, 12 cancel fee to pay. Charter orders: 1 waiting, 2 confirmed, 3 cancelled.
 */
data class Order(
        val orderId: Int = 0,
        val orderType: Int = 0,
        var state: Int = 0,
        val driverId: Int = 0,
        val driverPhone: String = "",
        val driverAvatar: String = "",
        val driverName: String = "",
        val licensePlate: String = "",
        val brand: String = "",
        val carColor: String = "",
        val score: Double = 0.0,
        val orderNum: Int = 0,
        val startLat: Double = 0.0,
        val startLon: Double = 0.0,
        val endLat: Double = 0.0,
        val endLon: Double = 0.0,
        val startAddress: String = "",
        val endAddress: String = "",
        val travelTime: String = "",
        val travelTime1: String = "",
        val insertTime: String = "",
        val arriveTime: String = "",
        val orderTime: String = "",
        val time: String = "",
        val lineShiftTime: String = "",
        val peopleNumber: Int = 0,
        val num: Int = 0,
        val seatNumber: String = "",
        val remark: String = "",
        val device: Int = 0,
        val orderScore: Int = 0,
        val evaluate: String = "",
        val cancelId: Int = 0,
        val carTime: Int = 0,
        val serverCarModel: String = "",
        val orderMoney: Double = 0.0,
        val payMoney: Double = 0.0,
        val tipMoney: Double = 0.0,
        val cancelPayMoney: Double = 0.0,
        val differenceMoney: Double = 0.0,
        val travelMoney: Double = 0.0,
        val roadTollMoney: Double = 0.0,
        val parkMoney: Double = 0.0,
        val discountMoney: Double = 0.0,
        val couponMoney: Double = 0.0,
        val redPacketMoney: Double = 0.0,
        val startMoney: Double = 0.0,
        val durationMoney: Double = 0.0,
        val mileageMoney: Double = 0.0,
        val longDistanceMoney: Double = 0.0,
        val waitMoney: Double = 0.0,
        val startMileage: Double = 0.0,
        val mileage: Double = 0.0,
        val longDistance: Double = 0.0,
        val duration: Int = 0,
        val wait: Double = 0.0
) : JsonParcelable() {

    // Example: state 8 reads 待补差价 when orderType is 4 or 5 and 待评价 otherwise; any unlisted state,
    // 0 included, gives an empty string.
    val stateStr: String
        get() = when (state) {
            1 -> "待接单"
            2, 3 -> "待接驾"
            4 -> "司机已到达"
            5, 6 -> "服务中"
            7, 12 -> "待支付"
            8 -> if (orderType in 4..5) "待补差价" else "待评价"
            9 -> "已完成"
            10 -> "已取消"
            11 -> "改派中"
            else -> ""
        }

    // Three color groups: pay-related states 7, 8 and 12; finished or cancelled states 9 and 10;
    // every other value, unknown ones included, gets the active color.
    val stateColor: Int
        get() = when (state) {
            7, 8, 12 -> R.color.infra_state_pay
            9, 10 -> R.color.infra_state_done
            else -> R.color.infra_state_active
        }

    // Reads the same state field as stateStr, but with the charter numbering.
    val charterState: String
        get() = when (state) {
            1 -> "待确认"
            2 -> "已确认"
            3 -> "已取消"
            else -> ""
        }

    // Any state other than 1 and 2, 0 included, gets the done color.
    val charterStateColor: Int
        get() = when (state) {
            1 -> R.color.infra_state_pay
            2 -> R.color.infra_state_active
            else -> R.color.infra_state_done
        }

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Order::class.java)
    }
}
