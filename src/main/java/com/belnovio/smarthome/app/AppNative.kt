package com.belnovio.smarthome.app

import cn.talrarix.sourdough.coder.HexAESCoder

/**
 * 本地加密存储用户信息的密钥
 */
object AppNative {
    val aesCoder = HexAESCoder("belnovio-home-16".toByteArray())
}
