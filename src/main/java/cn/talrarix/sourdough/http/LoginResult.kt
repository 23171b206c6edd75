package cn.talrarix.sourdough.http

import com.google.gson.annotations.SerializedName

/**
 * 登录
 */
data class LoginResult(
    @SerializedName("uuid")
    val token: String,
    @SerializedName("phone")
    val userId: String,
    @SerializedName("expire")
    val expire: Long
) : Bean()
