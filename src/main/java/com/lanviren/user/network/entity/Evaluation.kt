package com.lanviren.user.network.entity

/**
 * One rating of a driver: the passenger's nickname, the score (1-5), the text and its time.
 */
data class Evaluation(
    val nickName: String = "",
    val avatar: String = "",
    val score: Int = 0,
    val content: String = "",
    val time: String = ""
)
