/*
 * Holds one wallet entry: a name, an amount, two time strings and integral as text.
 */
package com.lanviren.user.network.entity

data class WalletRecord(
        val name: String = "",
        val money: Double = 0.0,
        val insertTime: String = "",
        val time: String = "",
        val integral: String = ""
)
