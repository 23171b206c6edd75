package com.belnovio.smarthome.bean.infrared

/**
 * 遥控器匹配
 */
class CodeMakerBean(val brand: String, val model: String, val lid: String, val check: String)
