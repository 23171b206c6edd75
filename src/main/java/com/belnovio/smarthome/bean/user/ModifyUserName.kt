/*
 * Carries one value, the user name, in the snake_case property user_name.
 */
package com.belnovio.smarthome.bean.user

data class ModifyUserName(
    val user_name : String
)
