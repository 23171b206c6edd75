package com.belnovio.smarthome.bean.scene

// 退出
data class StepExitCmd (
        val exit: String
)
