/*
 * Response bean in which Gson fills uid from the JSON key unionId and pwd from pwd.
 */
package com.belnovio.smarthome.bean.user

import cn.talrarix.sourdough.http.Bean

import com.google.gson.annotations.SerializedName

data class TokenResult(
        @SerializedName("unionId")
        val uid: String,
        @SerializedName("pwd")
        val pwd: String
) : Bean()
