/*
 * Wraps one self-test report; info stays null until a report is filled in.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.base

/**
 * 设备自检结果
 */
class DiagnoseInfo {
    var info: DiagnoseUp? = null
}
