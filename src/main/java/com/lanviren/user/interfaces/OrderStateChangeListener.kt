package com.lanviren.user.interfaces

import com.lanviren.user.network.entity.TrippingInfo

/**
 * 订单状态变化
 */
interface OrderStateChangeListener {

    /**
     * 行程信息变化时通知前台
     */
    fun onTrippingChanged(info: TrippingInfo)

    /**
     * 订单状态变化时通知前台
     */
    fun onStateChanged(orderId: Int, state: Int)

    // 接送确认通知
    fun onShuttleConfirm(orderId: Int, orderType: Int)
}
