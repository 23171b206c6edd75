/*
 * Pairs a local device with a flag marking an unread alarm.
 */
package com.belnovio.smarthome.module.defense

import com.belnovio.smarthome.bean.device.LocalDevInfo

class DefenseDevMode(
        val device: LocalDevInfo,
        var hasNewWar: Boolean)
