package com.belnovio.smarthome.base

/**
 * 服务器地址设置，只在这里读取。系统属性 smarthome.server = host[:socketPort[:httpPort[:gatewayPort]]]
 * 把主长连接、WiFi 长连接、HTTP 认证接口和网关本地连接指向另一台主机；未设置时使用代码自己的地址。
 */
object ServerSetting {
    private fun part(index: Int): String? =
            System.getProperty("smarthome.server")?.takeIf { it.isNotBlank() }?.split(":")?.getOrNull(index)?.takeIf { it.isNotBlank() }

    /**
     * 长连接和网关本地连接的主机
     */
    @JvmStatic
    fun host(default: String): String = part(0) ?: default

    @JvmStatic
    fun socketPort(default: String): String = part(1) ?: default

    @JvmStatic
    fun gatewayPort(default: String): String = part(3) ?: default

    @JvmStatic
    fun httpBaseUrl(default: String): String = part(0)?.let { "http://$it:${part(2) ?: "80"}/api/" } ?: default
}
