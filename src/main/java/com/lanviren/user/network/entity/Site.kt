package com.lanviren.user.network.entity

import java.io.Serializable

/** A cross-city station. */
class Site(val id: Int = 0, val name: String = "", val lat: Double = 0.0, val lon: Double = 0.0) : Serializable
