/*
 * Gives a device's text description, read through DeviceMode.describe.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.base

interface DeviceDescribe {
    fun onDescribe(): String
}
