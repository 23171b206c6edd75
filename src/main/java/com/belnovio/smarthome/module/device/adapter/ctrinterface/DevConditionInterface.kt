/*
 * Declares the callback a device row uses to open its condition dialog.
 */
package com.belnovio.smarthome.module.device.adapter.ctrinterface

interface DevConditionInterface {
    fun onClickOpenConditionDialog()
}
