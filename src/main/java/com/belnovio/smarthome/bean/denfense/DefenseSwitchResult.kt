/*
 * Pushed security mode, held in the field named model.
 */
package com.belnovio.smarthome.bean.denfense

/**
 * 安防模式推送
 */
class DefenseSwitchResult {
    var model: String = ""
}
