package com.belnovio.smarthome.base.http

import com.belnovio.smarthome.bean.user.LoginResult
import com.belnovio.smarthome.module.user.MyUser
import kotlin.reflect.KClass

/**
 * 认证接口的 Retrofit：登录后记下用户 id 和 token，没有 [NoUuid] 的接口以 uuid 头带上用户 id
 */
object RetrofitHelper {
    private var userId = ""

    private val proxy: MySimpleRetrofitProxy by lazy { SimpleRetrofitInitializer() }

    /**
     * 用户 id：登录结果里的，应用重启后用本地保存的
     */
    val uuid: String
        get() = userId.ifEmpty { MyUser.getUid() }

    fun <T : Any> create(service: KClass<T>): T = proxy.create(service)

    fun resolveLoginResult(loginResult: LoginResult) {
        userId = loginResult.userId
    }
}
