package com.belnovio.smarthome.bean.scene

// 消息提醒
data class StepMsgCmd(
        val content: String)
