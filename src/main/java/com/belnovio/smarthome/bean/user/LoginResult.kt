/*
 * Login response read by Gson: the JSON key unionId fills userId, while token and pwd keep their
 * own names.
 */
package com.belnovio.smarthome.bean.user

import cn.talrarix.sourdough.http.Bean

import com.google.gson.annotations.SerializedName

data class LoginResult(
        @SerializedName("token")
        val token : String,
        @SerializedName("unionId")
        val userId: String,
        @SerializedName("pwd")
        val pwd: String
) : Bean()
