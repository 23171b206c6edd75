/*
 * Gives this device type empty click and long-click handlers, so neither gesture does anything.
 */
package com.belnovio.smarthome.module.device.adapter.control.switchctr

import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface

class FreeStickersDevCtr : CmdCtrInterface {
    override fun onCmdClick() {
    }

    override fun onCmdLongClick() {
    }
}
