/*
 * Holds two step-edit dialogs, each created on first access with this context and then reused.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context

class StepEditDialogManager(context: Context) {

    val devExecuteStateDialog by lazy {
        DevExecuteStateDialog(context)
    }

    val defenseExecuteDialog by lazy {
        DefenseExecuteDialog(context)
    }

}
