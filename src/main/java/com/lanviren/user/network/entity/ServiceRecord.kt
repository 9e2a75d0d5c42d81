package com.lanviren.user.network.entity

/**
 * A message the user left for customer service, with the reply if any.
 */
data class ServiceRecord(val id: Int = 0, val content: String = "", val reply: String = "", val insertTime: String = "")
