package com.belnovio.smarthome.bean.user

import cn.talrarix.sourdough.http.Bean

/**
 * 注册
 */
data class RegistResult(
        val id: Any,
        val token: String
) : Bean()
