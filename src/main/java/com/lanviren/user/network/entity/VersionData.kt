/*
 * Holds one version's details as an immutable record.
 */
package com.lanviren.user.network.entity

/**
 * Every property has a default; mandatory starts at 0.
 */
data class VersionData(
    val content: String = "",
    val id: String = "",
    val mandatory: Int = 0,
    val url: String = "",
    val version: String = ""
)
