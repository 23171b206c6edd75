/*
 * Five optional string parameters of an electric box command, null unless set.
 */
package com.belnovio.smarthome.bean.box

/**
 * 电箱控制命令的参数
 */
class CmdConfigInfo {
    var value1: String? = null
    var value2: String? = null
    var value3: String? = null
    var value4: String? = null
    var value5: String? = null
}
