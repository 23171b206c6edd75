/*
 * Pairs one device with its current on/off state, which can change.
 */
package com.belnovio.smarthome.module.set.system.defense

import com.belnovio.smarthome.bean.device.DevListResult

data class DefenseManagerItemMode(val device: DevListResult.DevListBean, var isOpen: Boolean)
