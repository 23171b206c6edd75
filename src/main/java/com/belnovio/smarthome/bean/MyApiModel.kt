package com.belnovio.smarthome.bean

import cn.talrarix.sourdough.http.ApiModel

/**
 * 认证服务器的返回，与 sourdough 的 [ApiModel] 同一结构
 */
typealias MyApiModel<T> = ApiModel<T>
