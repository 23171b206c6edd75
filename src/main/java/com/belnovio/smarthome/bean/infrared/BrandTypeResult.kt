package com.belnovio.smarthome.bean.infrared

/**
 * 品牌选择
 */
data class BrandTypeResult(val model: String, val lid: String)
