package com.lanviren.user.network.entity

/**
 * An open city of the city chooser; id feeds queryBusinessById, code is the city's adCode.
 */
data class OpenCity(
    val id: Int = 0,
    val name: String = "",
    val code: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0
)
