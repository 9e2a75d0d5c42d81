package com.lanviren.user.ui.logistics

import cn.sinata.xldutils.fragment.BaseFragment
import com.amap.api.maps.AMap
import com.lanviren.user.R
import com.lanviren.user.ui.MainActivity
import kotlinx.android.synthetic.main.fragment_logistics.*

/**
 * The same-city (type 4) and cross-city (type 5) logistics page.
 */
class LogisticsFragment : BaseFragment() {
    var type = 4
    var timeFormat = ""
    var fastMoney = 0
    var orderMoney = 0.0
    var goodsType = 1
    var isFirstOrder = false
    var startName = ""
    val mainActivity get() = activity as MainActivity
    val aMap: AMap get() = mMapView.map

    override fun contentViewId() = R.layout.fragment_logistics

    fun changeType(type: Int) {
        this.type = type
    }

    fun back(toTitle: Boolean = true) {
    }

    fun createOrder() {
    }

    fun pay(payType: Int, orderId: Int) {
    }

    fun onPaySuccess() {
    }

    fun onPayCancel() {
    }

    fun getOrderCount() {
    }
}
