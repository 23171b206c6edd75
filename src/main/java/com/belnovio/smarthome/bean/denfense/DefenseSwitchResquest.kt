/*
 * Request carrying the security mode to switch to, as a string.
 */
package com.belnovio.smarthome.bean.denfense

/**
 * 切换安防模式
 */
class DefenseSwitchResquest {
    var mode: String = ""
}
