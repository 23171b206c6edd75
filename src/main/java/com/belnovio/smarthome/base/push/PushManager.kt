package com.belnovio.smarthome.base.push

import android.content.Context
import cn.talrarix.sourdough.etc.ALog

/**
 * 推送注册。推送是云端服务，这里拿不到它的 SDK，所以只记录本机的注册状态（纯替身）。
 */
object PushManager {
    var isRegistered = false

    /**
     * 取消设备注册
     */
    fun unRegister(context: Context) {
        isRegistered = false
        ALog.i("push unRegister: ${context.packageName}")
    }
}
