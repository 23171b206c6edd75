package com.belnovio.smarthome.bean.scene

import java.util.HashMap

// 设备命令
data class StepDeviceCmd(
        val dev_id: String,
        val dev_type: String,
        var dev_cmd: HashMap<String, Any>?
)
