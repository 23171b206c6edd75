/*
 * Defines the twelve keypad keys. Each key links a display label, the command string sent to or
 * learned by the device, and the view id the dialog matches against the clicked view.
 */
package com.belnovio.smarthome.module.device.infrared

import com.belnovio.smarthome.R

enum class RemoteKeyEnum(val keyName: String, val cmd: String, val viewId: Int) {
    KEY_1(keyName = "1", cmd = "1", viewId = R.id.mViewKey1),
    KEY_2(keyName = "2", cmd = "2", viewId = R.id.mViewKey2),
    KEY_3(keyName = "3", cmd = "3", viewId = R.id.mViewKey3),
    KEY_4(keyName = "4", cmd = "4", viewId = R.id.mViewKey4),
    KEY_5(keyName = "5", cmd = "5", viewId = R.id.mViewKey5),
    KEY_6(keyName = "6", cmd = "6", viewId = R.id.mViewKey6),
    KEY_7(keyName = "7", cmd = "7", viewId = R.id.mViewKey7),
    KEY_8(keyName = "8", cmd = "8", viewId = R.id.mViewKey8),
    KEY_9(keyName = "9", cmd = "9", viewId = R.id.mViewKey9),
    KEY_0(keyName = "0", cmd = "0", viewId = R.id.mViewKey0),
    /**
     * Only this entry and KEY_DELETE have a label that differs from their cmd.
     */
    KEY_OK(keyName = "确定", cmd = "ok", viewId = R.id.mViewKeyOk),
    KEY_DELETE(keyName = "删除", cmd = "delete", viewId = R.id.mViewKeyDelete)
}
