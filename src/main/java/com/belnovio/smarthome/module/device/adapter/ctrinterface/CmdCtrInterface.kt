package com.belnovio.smarthome.module.device.adapter.ctrinterface

/**
 * On click send cmd
 */
interface CmdCtrInterface {
    /**
     * Implementers send their own command; both callbacks take no arguments.
     */
    fun onCmdClick()
    fun onCmdLongClick()
}
