/*
 * Lets the user pick rooms from a template list fetched from the server and add them in one
 * request. Fetched templates fill roomList and the adapter. The adapter's click events carry a row
 * position and a picked flag, which add or remove the matching roomList entry in chooseRoomList.
 * The commit icon sends the names of the picked rooms to RoomApi.addTemplateRoom. On success it
 * sets the cached room list's room_ver to "0" and closes; on failure it shows the error in a
 * toast.
 */
package com.belnovio.smarthome.module.set.system.room

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.toJson

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.room.TempRoomListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TemplateRoomActivity : BaseActivity() {
    /**
     * Holds the same rows as the adapter, so a click position indexes it directly.
     */
    val roomList = ArrayList<TempRoomListResult>()
    /**
     * Holds picked entries in the order they were picked; the names are sent in this order.
     */
    val chooseRoomList = ArrayList<TempRoomListResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_room_template)

        initialize()
    }

    private fun initialize() {
        val templateAdapter = TemplateRoomAdapter(ArrayList<TempRoomListResult>())

        with(findViewById<RecyclerView>(R.id.vRoomList)) {
            layoutManager = LinearLayoutManager(context)
            adapter = templateAdapter
        }

        templateAdapter.clickItem().subscribe {
            if (it.isChoose) {
                // A click on row 1 that picks it adds roomList[1]; a second click on row 1 takes
                // that entry back out.
                chooseRoomList.add(roomList[it.positon])
            } else {
                chooseRoomList.remove(roomList[it.positon])
            }
        }

        RoomApi.getTempRoomList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Appends; initialize runs once per onCreate, so the templates are added once per
                // screen instance.
                roomList.addAll(it)
                templateAdapter.refreshList(roomList)
            }, { it.printStackTrace() })

        findViewById<ImageView>(R.id.vCommit).setOnClickListener {
            ALog.i(chooseRoomList.toJson())
            // With nothing picked, no request is made and a toast is shown instead.
            if (chooseRoomList.size > 0) {
                val roomNames = ArrayList<String>()
                for (room in chooseRoomList) {
                    roomNames.add(room.room_name)
                }
                RoomApi.addTemplateRoom(roomNames)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The ?. leaves a null cache alone; otherwise room_ver is set on the
                        // cached object, and that object is assigned back.
                        UserHomeCache.roomList = UserHomeCache.roomList.apply {
                            this?.room_ver = "0"
                        }
                        ToastUtils.showLongToast("添加完成")

                        finish()
                    }, { ToastUtils.showLongToast(it.message ?: it.toString()) })
            } else {
                ToastUtils.showLongToast(R.string.no_add_template_room, 0)
            }
        }
    }
}
