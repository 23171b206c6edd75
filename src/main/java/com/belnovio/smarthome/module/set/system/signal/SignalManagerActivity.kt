/*
 * Builds a per-room view of device signal readings and keeps it current from two live streams. On
 * start it combines the room list, the local device list and the signal list. It fills each signal
 * entry with its device's id, name, picture and room, plus every device sharing its MAC, and keeps
 * only rooms that have signals. The enriched signalList is the shared state: the signal stream
 * overwrites an entry's signal value, and the command-state stream stores power-level state on the
 * matching device. After each change the list is regrouped by room_id and pushed to
 * SignalRoomNameAdapter.
 */
package com.belnovio.smarthome.module.set.system.signal

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.device.DevSignalInfo
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class SignalManagerActivity : BaseActivity() {
    /**
     * Single adapter instance used by all three subscriptions; it receives both the filtered room
     * list and the room_id-keyed signal map.
     */
    private val signalRoomAdapter = SignalRoomNameAdapter(arrayListOf())
    var roomList: ArrayList<RoomListResult.RoomListBean> = arrayListOf()
    /**
     * Replaced by the zip result, then changed in place by the live updates, so updates that
     * arrive before the zip result find an empty list and are dropped.
     */
    private var signalList: ArrayList<DevSignalInfo> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signal_manager)
        initialize()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vList).run {
            layoutManager = LinearLayoutManager(context)
            adapter = signalRoomAdapter
        }
        // zip emits only after all three sources have each emitted, pairing their n-th items; the
        // combiner runs on the io scheduler.
        Observable.zip(
            RoomApi.getOriginalRoomList(),
            DevListApi.getOriginalLocalDevList(),
            DevListApi.signal(),
            Function3<RoomListResult, ArrayList<LocalDevInfo>, ArrayList<DevSignalInfo>, Map<String?, List<DevSignalInfo>>> { roomListResult, devList, signalList ->
                // 剔除小情云
                val localDevInfoList = mutableListOf<LocalDevInfo>()
                localDevInfoList.addAll(devList.filter {
                    it.devListBean.dev_type != DeviceEnum.AI_SUPER.id
                }.toMutableList())
                // Keyed by MAC; several devices may share one MAC, so each key holds a list.
                val devMap = localDevInfoList.groupBy {
                    it.devListBean.mac
                }

                val roomMap = roomListResult.room_list.groupBy { it.room_id }
                signalList.forEach { signal ->
                    val dev = devMap[signal.mac]?.get(0)?.devListBean
                    val room = roomMap[dev?.room_id]?.get(0)
                    // dev comes from the first device for this MAC; an unmatched MAC, including an
                    // excluded device's, leaves every one of these fields null, room_id included.
                    signal.dev_id = dev?.dev_id
                    signal.dev_name = dev?.dev_name
                    signal.dev_pic = dev?.pic
                    signal.room_id = dev?.room_id
                    signal.room_name = room?.room_name
                    // devList gets a copy of every device with this MAC; it stays unset for
                    // unmatched signals, which the command-state handler then skips.
                    devMap[signal.mac]?.let {
                        val list = arrayListOf<LocalDevInfo>()
                        list.addAll(it)
                        signal.devList = list
                    }


                }
                this.signalList = signalList
                // Example: signals in rooms A, A and B plus one unmatched signal give keys A with
                // 2 entries, B with 1 and null with 1.
                val signalMap = signalList.groupBy { it.room_id }
                this.roomList.clear()
                // Only rooms that own at least one signal are kept, in room-list order.
                this.roomList.addAll(roomListResult.room_list.filter {
                    signalMap[it.room_id] != null
                })
                signalMap
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe {
                // roomList is refreshed first so the signal map is applied to the final set of
                // rows.
                signalRoomAdapter.refreshList(roomList)
                signalRoomAdapter.setSignalData(it)
            }

        // signal
        DevListApi.signalRes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe {
                // Responses carrying an error are ignored.
                if (it.e != null) return@subscribe
                it.data?.run {
                    signalList.forEach { signalInfo ->
                        if (signalInfo.mac == this.mac) {
                            signalInfo.signal = this.signal
                            // The map is regrouped and pushed on every matching entry, so a MAC
                            // shared by several signal entries triggers one refresh per match.
                            signalRoomAdapter.setSignalData(signalList.groupBy { it.room_id })
                        }
                    }
                }
            }

        // cmd state
        DevStateResApi.getCmdState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe {
                if (it.e != null) return@subscribe
                it.data?.run {
                    signalList.forEach { signalInfo ->
                        signalInfo.devList?.let { devList ->
                            for (localDevInfo in devList) {
                                // Only state payloads with a power_level key are stored; other
                                // command states leave cmd unchanged.
                                if (localDevInfo.devListBean.mac == this.mac
                                    && this.state.containsKey("power_level")) {
                                    localDevInfo.cmd = this.state
                                    signalRoomAdapter.setSignalData(signalList.groupBy { it.room_id })
                                    // break stops at the first device with this MAC in the current
                                    // entry's devList, but the outer loop still checks every other
                                    // signal entry.
                                    break
                                }
                            }
                        }
                    }
                }
            }





    }
}
