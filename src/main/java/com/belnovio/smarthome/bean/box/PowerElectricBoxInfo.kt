/*
 * Query of one box's monthly power use: the year and the box mac.
 */
package com.belnovio.smarthome.bean.box

/**
 * 查询电箱某年的月用电量
 */
class PowerElectricBoxInfo {
    var year: String = ""
    var mac: String = ""
}
