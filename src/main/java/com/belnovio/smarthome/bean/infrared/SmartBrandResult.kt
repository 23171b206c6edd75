/*
 * A brand name and id offered by air-conditioner smart matching.
 */
package com.belnovio.smarthome.bean.infrared

/**
 * 空调智能匹配的品牌
 */
class SmartBrandResult {
    var brandName: String = ""
    var brandId: String = ""
}
