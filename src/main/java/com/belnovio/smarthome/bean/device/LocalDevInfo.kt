/*
 * Pairs a device list entry with an optional command map and picks the control-command object that
 * fits the device. getDeviceMode matches devListBean.dev_type against DeviceEnum ids and builds
 * the matching mode class, passing it this instance. Types with no explicit case are split by
 * their secondary type code.
 */
package com.belnovio.smarthome.bean.device

import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.AirConditionMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.CenterAirConditionMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.LightMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.MusicMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ProgressMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RGBwMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RemoteMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ThermostatMode
import com.belnovio.smarthome.socketapi.cmd.mode.environment.EnvironmentMode

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * 本地设备信息
 */
data class LocalDevInfo(
        var cmd: HashMap<String, Any>?,
        var devListBean: DevListResult.DevListBean
) : Serializable {

    /**
     * 根据设备类型，获取对应的设备控制指令对象
     */
    fun getDeviceMode(): DeviceMode {
        // Every branch of the when below assigns this, so it is always set before the return.
        var deviceMode: DeviceMode
        // Computed for every call but read only in the else branch, where it separates environment
        // monitors from plain switches.
        val deviceType2 = DeviceEnum.getDeviceType2(devListBean.dev_type)
        // Branches are tested top to bottom, and the first id equal to dev_type wins.
        when (devListBean.dev_type) {
            DeviceEnum.DIMMING_LIGHT.id -> {
                //调光灯
                deviceMode = LightMode(this)
            }
            DeviceEnum.AIR_CONDITIONER.id -> {
                //普通空调
                deviceMode = AirConditionMode(this)
            }
            DeviceEnum.CENTER_AIR_CONDITION.id -> {
                //中央空调
                deviceMode = CenterAirConditionMode(this)
            }
            DeviceEnum.THERMOSTAT_PANEL.id -> {
                //地暖面板
                deviceMode = ThermostatMode(this)
            }
            DeviceEnum.BLADE_CURTAINS.id -> {
                //刀片窗帘
                deviceMode = ProgressMode(this)
            }
            DeviceEnum.RGB_LIGHT.id -> {
                //彩灯
                deviceMode = RGBwMode(this)
            }
            // TV, TV box, media player, amplifier and simple infrared all get RemoteMode. Only the
            // device passed in tells them apart.
            DeviceEnum.TV.id -> {
                //电视
                deviceMode = RemoteMode(this)
            }
            DeviceEnum.TV_BOX.id -> {
                //电视盒子
                deviceMode = RemoteMode(this)
            }
            DeviceEnum.MEDIA_PLAYER.id -> {
                //播放器
                deviceMode = RemoteMode(this)
            }
            DeviceEnum.POWER_AMPLIFIER_ON.id -> {
                // 功放
                deviceMode = RemoteMode(this)
            }
            DeviceEnum.SIMPLE_INFRARED.id -> {
                // 简易红外
                deviceMode = RemoteMode(this)
            }
            // Music and AI speaker both get MusicMode with a new empty list, so the mode starts
            // with no entries.
            DeviceEnum.MUSIC.id, DeviceEnum.AI_MUSIC.id -> {
                // 音乐 / AI音箱，初始为空列表
                deviceMode = MusicMode(this, ArrayList())
            }
            else -> {
                // Example: an unlisted dev_type whose secondary type is "0602" yields
                // EnvironmentMode, and any other result yields ONOFFMode.
                if (deviceType2 == "0602") {
                    // 环境监测器
                    deviceMode = EnvironmentMode(this)
                } else {
                    // 默认普通开关指令
                    deviceMode = ONOFFMode(this)
                }
            }
        }
        return deviceMode
    }
}
