/*
 * Groups four string profile fields, named in snake_case, with no annotations.
 */
package com.belnovio.smarthome.bean.user

data class UserInfo(
    val user_name: String,
    val pic: String,
    val level: String,
    val auth_time: String
)
