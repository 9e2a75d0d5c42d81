package com.lanviren.user.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Payment parameters: the WeChat request fields, or orderString for Alipay.
 */
data class OrderPayBean(
        val appid: String = "",
        val partnerid: String = "",
        val prepayid: String = "",
        @SerializedName("package") val packageX: String = "",
        val noncestr: String = "",
        val timestamp: String = "",
        val sign: String = "",
        val orderString: String = ""
) : Serializable
