package com.lanviren.user.network.entity

/**
 * A point of a trip's track or a pick-up site.
 */
data class Point(val lat: Double = 0.0, val lon: Double = 0.0)
