/*
 * Locks every subclass to portrait after creation and, on every resume, logs and then calls the
 * inherited checkSocketConnect.
 */
package com.belnovio.smarthome.base.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import cn.talrarix.sourdough.etc.ALog

abstract class BaseActivity : AutoReconnectionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        ALog.i("BaseActivity ===>OnResume")
        checkSocketConnect()
    }
}
