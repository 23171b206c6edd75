/*
 * Voltages one device reports in its self-test, tied to its mac; arr_v starts as an empty array.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.base

/**
 * 设备自检上报的电压
 */
class DiagnoseUp {
    var mac: String = ""
    var work_v: Double = 0.0
    var replay_v: Double = 0.0
    var transformer_v: Double = 0.0
    var arr_v: DoubleArray = DoubleArray(0)
}
