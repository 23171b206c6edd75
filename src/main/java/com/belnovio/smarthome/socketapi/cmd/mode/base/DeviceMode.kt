/*
 * Base for device modes. Subclasses supply a default command map and describers, and describe or
 * triggerDescribe return null while no describer is set.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.base

abstract class DeviceMode {
    abstract var deviceDescribe:DeviceDescribe?

    open var devTriggerDescribe:DevTriggerDescribe? = null

    fun describe() = deviceDescribe?.onDescribe()
    fun triggerDescribe() = devTriggerDescribe?.onDescribe()

    abstract fun getDefaultCmd(): HashMap<String, Any>?
}
