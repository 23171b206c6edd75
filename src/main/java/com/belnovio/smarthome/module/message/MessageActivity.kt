/*
 * Shows the message screen and turns each of its three rows into a shortcut that opens
 * DefenseMsgActivity with the same id argument "0" and a different type constant: scene, time or
 * door.
 */
package com.belnovio.smarthome.module.message

import android.os.Bundle
import android.widget.RelativeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.module.defense.DefenseMsgActivity

class MessageActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initialize()
    }

    /**
     * Listeners are bound right after setContentView in onCreate, because findViewById needs the
     * inflated layout.
     */
    private fun initialize() {
        findViewById<RelativeLayout>(R.id.layoutScene).setOnClickListener {
            DefenseMsgActivity.start(this, "0", DefenseMsgActivity.TYPE_SCENE)
        }
        findViewById<RelativeLayout>(R.id.layoutTime).setOnClickListener {
            DefenseMsgActivity.start(this, "0", DefenseMsgActivity.TYPE_TIME)
        }
        findViewById<RelativeLayout>(R.id.layoutDoor).setOnClickListener {
            DefenseMsgActivity.start(this, "0", DefenseMsgActivity.TYPE_DOOR)
        }
    }


}
