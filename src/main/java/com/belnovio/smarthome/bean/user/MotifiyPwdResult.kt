/*
 * Password-change response: Gson maps the JSON key token to token and unionId to userId.
 */
package com.belnovio.smarthome.bean.user

import cn.talrarix.sourdough.http.Bean

import com.google.gson.annotations.SerializedName

data class MotifiyPwdResult(
        @SerializedName("token")
        val token : String,
        @SerializedName("unionId")
        val userId : String

) : Bean()
