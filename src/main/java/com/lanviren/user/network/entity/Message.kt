package com.lanviren.user.network.entity

import java.io.Serializable

/**
 * A notice, system message or advertisement (img is the picture URL, url the page it opens).
 */
data class Message(
        val id: Int = 0,
        val title: String = "",
        val content: String = "",
        val img: String = "",
        val url: String = "",
        val insertTime: String = ""
) : Serializable
