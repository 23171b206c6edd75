package com.belnovio.smarthome.base.push.alibaba

import cn.talrarix.sourdough.etc.ALog
import com.belnovio.smarthome.base.push.PushManager

/**
 * 阿里云推送注册。推送是云端服务，这里拿不到它的 SDK，所以只记录本机的注册状态（纯替身）。
 */
object AlibabaPushManager {
    fun registerAlibabapush() {
        PushManager.isRegistered = true
        ALog.i("push register")
    }
}
