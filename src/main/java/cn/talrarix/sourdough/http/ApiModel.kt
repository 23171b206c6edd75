package cn.talrarix.sourdough.http

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope {"code":0,"msg":"ok","data":…}. Reading [data] of a reply whose code is
 * not 0 throws [CodeException], so the error reaches the caller's observer.
 */
class ApiModel<T> {
    @SerializedName("code")
    val code: Int = 0

    @SerializedName("msg")
    val msg: String? = null

    @SerializedName("data")
    private val body: T? = null

    val data: T?
        get() = if (code == 0) body else throw CodeException(code, msg ?: "")

    class CodeException(val code: Int, msg: String) : RuntimeException(msg)
}
