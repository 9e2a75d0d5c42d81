package com.lanviren.user.network.entity

/**
 * type 1 is the emergency number, 2 the customer service number.
 */
data class Phone(val phone: String = "", val type: Int = 0)
