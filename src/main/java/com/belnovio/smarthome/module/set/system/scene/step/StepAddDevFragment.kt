/*
 * Builds the scene step screen where the user picks devices by room. The device and room lists
 * arrive as serialized fragment arguments, and devices are filtered twice before use. Rooms fill a
 * horizontal strip and devices fill a three-column grid. Tapping a room rebuilds roomDevList from
 * devList by matching room_id and hands it to the device adapter. A tap on the close icon pushes
 * true through the emitter captured by closeFragmentListener, so the host must subscribe first;
 * with a null emitter the tap is dropped.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.loadClickItem
import com.belnovio.smarthome.base.context.BaseFragment
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.module.device.adapter.SceneAddDevAdapter
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.character.quickdev.RoomNameAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 *@Function 场景设置/选择设备界面
 */
class StepAddDevFragment : BaseFragment() {

    /**
     * Set only when the Observable from closeFragmentListener is subscribed, and each new
     * subscription replaces the previous emitter, so only the latest subscriber gets close events.
     */
    var closeFragmentObservableEmitter: ObservableEmitter<Boolean>? = null
    private val devAdapter = SceneAddDevAdapter(ArrayList())
    private val roomAdapter = RoomNameAdapter(ArrayList())
    /**
     * Holds every selectable device once both filters in onCreateView have run, and roomDevList is
     * always rebuilt from it.
     */
    val devList = ArrayList<LocalDevInfo>()
    /**
     * The same instance goes to devAdapter on every room tap, cleared and refilled rather than
     * replaced.
     */
    private val roomDevList = ArrayList<LocalDevInfo>()
    val roomList = ArrayList<RoomListResult.RoomListBean>()

    companion object {
        // Callers must store ArrayList values under these keys, because onCreateView casts them to
        // ArrayList without a type check.
        const val ROOM_LIST = "room_list"
        const val DEV_LIST = "dev_list"
        @JvmStatic
        fun newInstance() = StepAddDevFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_step_add_dev
    }

    fun closeFragmentListener(): Observable<Boolean> {
        return Observable.create<Boolean> {
            closeFragmentObservableEmitter = it
        }
    }

    /**
     * CheckResult is suppressed because the Disposable returned by the room click subscription is
     * not kept.
     */
    @SuppressLint("CheckResult")
    override fun onCreateView(view: View) {
        super.onCreateView(view)
        // With no arguments both lists stay empty, and AI_SUPER devices are dropped before any
        // other filtering.
        arguments?.getSerializable(DEV_LIST)?.run {
            val list = this as ArrayList<LocalDevInfo>
            devList.addAll(list.filter { it.devListBean.dev_type != DeviceEnum.AI_SUPER.id })
        }
        arguments?.getSerializable(ROOM_LIST)?.run {
            val list = this as ArrayList<RoomListResult.RoomListBean>
            roomList.addAll(list)
        }

        //过滤掉类型为06的设备,不显示出来
        devList.apply {
            // filter copies the kept devices into a new list first, so clearing devList and adding
            // them back loses nothing.
            val filterList = filter {
                //先读取型号
                val type = it.devListBean.dev_type
                DeviceEnum.getDeviceType1(type) != "06"
            }
            this.clear()
            this.addAll(filterList)
        }

        //房间名列表recView
        val roomRecView = view.findViewById<RecyclerView>(R.id.vRoomName)
        val roomManager = LinearLayoutManager(roomRecView.context)
        roomManager.orientation = LinearLayoutManager.HORIZONTAL
        roomRecView.layoutManager = roomManager
        roomRecView.adapter = roomAdapter
        // Room names appear at once, while the device grid stays empty until a room is tapped.
        roomAdapter.refreshList(roomList)
        roomRecView.loadClickItem<RoomNameAdapter.RoomNameViewHolder>(0) {
            clickFirstItem()
        }

        //设备列表recView
        val devRecView = view.findViewById<RecyclerView>(R.id.vDevice)
        // Three device cells per row.
        val devManager = GridLayoutManager(devRecView.context, 3)
        devRecView.layoutManager = devManager
        devRecView.adapter = devAdapter

        //关闭按钮
        view.findViewById<ImageView>(R.id.vClose).setOnClickListener {
            //通知订阅者关闭fragment
            closeFragmentObservableEmitter?.onNext(true)
        }

        //房间名列表点击监听
        roomAdapter.clickItem().subscribe { index ->
            //获取房间实体类
            roomList[index].run {
                //根据roomId新建列表,根据这个重新刷新列表
                roomDevList.clear()
                // The clicked index goes straight into roomList, so the adapter order must match
                // roomList, which it does because it was refreshed with that list. For example,
                // with devices in rooms 1, 1 and 2, tapping room 1 refills roomDevList with the
                // first two.
                roomDevList.addAll(devList.filter {
                    it.devListBean.room_id == this.room_id
                })
                devAdapter.refreshList(roomDevList)
            }
        }
    }


}
