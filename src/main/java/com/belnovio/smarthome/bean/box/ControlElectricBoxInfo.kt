/*
 * Command for the electric box with the given mac, plus its parameters.
 */
package com.belnovio.smarthome.bean.box

/**
 * 电箱控制命令
 */
class ControlElectricBoxInfo {
    var mac: String = ""
    var cmd: String = ""
    var cmd_config: CmdConfigInfo = CmdConfigInfo()
}
