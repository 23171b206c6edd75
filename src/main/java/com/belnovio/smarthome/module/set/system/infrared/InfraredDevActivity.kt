/*
 * Shows a three-column grid of devices to pick from, in one of two modes set by the type extra.
 * The room list loads first and goes to the adapter, then the device list loads and is filtered:
 * dialog mode keeps infrared devices, activity mode keeps voice devices. A tap stores the device
 * in currentDev. In dialog mode it then opens InfraredDevDialog, whose callback opens
 * InfraredModifyActivity with that device; in activity mode it opens VoiceConfigActivity with the
 * device's dev_id.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.voice.VoiceConfigActivity
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_infrared_device.*

/**
 * 介绍: 红外设备选择
 */
class InfraredDevActivity : BaseActivity() {
    // Holds -1 only until onCreate reads the extra.
    var type = -1
    private val infraredDevAdapter: InfraredDevAdapter = InfraredDevAdapter(ArrayList())

    val devList = ArrayList<DevListResult.DevListBean>()
    var currentDev: DevListResult.DevListBean? = null
    // Created on the first tap; its callback reads currentDev, which the click handler sets before
    // the dialog is shown.
    val dialog by lazy {
        InfraredDevDialog(this@InfraredDevActivity, {
            InfraredModifyActivity.start(this@InfraredDevActivity, it, currentDev!!)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infrared_device)

        // Without a type extra the screen is in dialog mode, the same default as start().
        type = intent.getIntExtra(INTENT_TYPE, INTENT_TYPE_DIALOG)
        initialize()
        // Activity mode replaces the title; dialog mode keeps the one from the layout.
        if (type == INTENT_TYPE_ACTIVITY){
            mInfraredTitle.setTitle(R.string.infrared_manager_title)
        }
    }

    private fun initialize() {
        vList.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = infraredDevAdapter
        }

        // The position indexes devList, the same list the adapter was given through refreshList.
        infraredDevAdapter.clickItemListener().subscribe {
            currentDev = devList[it]
            if (type == INTENT_TYPE_DIALOG){
                dialog.dialog.show()
            }else if (type == INTENT_TYPE_ACTIVITY){
                VoiceConfigActivity.start(this,currentDev!!.dev_id)
            }
        }


        // flatMap starts the device request only after the rooms arrive, so the adapter has
        // roomList before any device is shown. A failure in either request only prints the trace
        // and leaves the grid empty.
        RoomApi.getOriginalRoomList()
                .flatMap {
                    infraredDevAdapter.roomList = it.room_list
                    DevListApi.getOriginalDevList()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // dialog mode lists infrared devices, otherwise voice devices
                    devList.addAll(it.dev_list.filter {
                        if (type == INTENT_TYPE_DIALOG){
                            it.dev_type == DeviceEnum.INFRARED.id
                        }else{
                            it.dev_type == DeviceEnum.VOICE.id
                        }
                    })
                    infraredDevAdapter.refreshList(devList)
                }, {
                    it.printStackTrace()
                })
    }

    companion object {
        const val INTENT_TYPE = "intent_type"
        const val INTENT_TYPE_DIALOG = 0
        const val INTENT_TYPE_ACTIVITY = 1

        /**
         * Defaults to dialog mode, so a caller that passes only a context gets the infrared device
         * picker.
         */
        fun start(context: Context, type : Int = INTENT_TYPE_DIALOG) {
            InfraredDevActivity::class.start(context) {
                putExtra(INTENT_TYPE,type)
            }
        }
    }
}
