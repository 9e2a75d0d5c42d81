/*
 * Holds one user's profile and account values as an immutable data class.
 */
package com.lanviren.user.network.entity

/**
 * Each property defaults to an empty string or zero, so an instance built without arguments has
 * balance 0.0 and verified 0.
 */
data class UserInfo(
    val avatar: String = "",
    val balance: Double = 0.0,
    val birthday: String = "",
    val emergencyContact: String = "",
    val emergencyContactNumber: String = "",
    val id: Int = 0,
    val integral: String = "",
    val isAuth: String = "",
    val name: String = "",
    val nickName: String = "",
    val phone: String = "",
    val sex: String = "",
    val verified: Int = 0
)
