/*
 * Gives the text description of a device trigger, read through DeviceMode.triggerDescribe.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.base

interface DevTriggerDescribe {
    fun onDescribe(): String
}
