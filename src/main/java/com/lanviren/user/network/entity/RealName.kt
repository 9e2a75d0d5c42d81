package com.lanviren.user.network.entity

/**
 * The user's real-name verification: name, ID number and state (1 verified).
 */
data class RealName(val name: String = "", val idcode: String = "", val state: Int = 0)
