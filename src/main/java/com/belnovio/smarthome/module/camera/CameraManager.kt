/*
 * Exposes one FunSDK device type constant in a companion object, readable without any instance.
 */
package com.belnovio.smarthome.module.camera

import android.content.Context

import com.lib.funsdk.support.models.FunDevType

class CameraManager(context: Context){
    companion object {
        // 设置当前Demo支持的设备类型
        val mCurrDevType = FunDevType.EE_DEV_NORMAL_MONITOR
    }
}
