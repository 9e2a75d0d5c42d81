package com.lanviren.user.network.entity

/** A cross-city line between two stations. */
class Line(val id: Int = 0, val name: String = "")
