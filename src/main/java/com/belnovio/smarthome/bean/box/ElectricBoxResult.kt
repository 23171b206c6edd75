/*
 * An electric box's mac, project code and online value, which defaults to 0.
 */
package com.belnovio.smarthome.bean.box

import java.io.Serializable

/**
 * 电箱
 */
class ElectricBoxResult : Serializable {
    var mac: String = ""
    var project_code: String = ""
    var online: Int = 0
}
