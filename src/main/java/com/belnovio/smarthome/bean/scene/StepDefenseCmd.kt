package com.belnovio.smarthome.bean.scene

// 布/撤防
data class StepDefenseCmd(
        val model: String
)
