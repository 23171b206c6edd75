/*
 * Declares one callback for a device row to set its base info.
 */
package com.belnovio.smarthome.module.device.adapter.ctrinterface

interface SetBaseInfoInterface {
    fun setBaseInfo()
}
