/*
 * Lists rooms, each row holding a nested three-column grid of that room's devices, looked up in
 * devMap by room_id. refreshList copies new data into the existing list and map instead of
 * replacing them, then redraws every row.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.set.character.room.LocalRoom

/**
 * Description：设备房间标题的Adapter
 */

/**
 * @param list 传入房间的list
 * @param devMap 传入房间的list对应的设备从map
 */
class RoomTitleAdapter(
    list: ArrayList<LocalRoom>,
    val devMap: MutableMap<String, List<LocalDevInfo>>
) :
    RefreshAdapter<LocalRoom>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_room_manager_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return RoomTitleViewHolder(
            LayoutInflater.from(parent!!.context).inflate(
                R.layout.adapter_room_title_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RoomTitleViewHolder -> {
                holder.setLayout(position)
            }

        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    /**
     * @param list 传入两个参数，更新外部传入的list和map
     * 如果两者相等，则不变化，直接刷新页面，如果不同，则清空原list，把新list的数据放在旧的list中，地址值不变
     */
    fun refreshList(
        list: ArrayList<LocalRoom>,
        devMap: MutableMap<String, List<LocalDevInfo>>
    ) {
        // Comparison is by content, so an equal list is not copied; this also keeps a call passing
        // this.list itself from clearing it before addAll reads it.
        if (list!=this.list) {
            this.list?.clear()
            this.list?.addAll(list)
        }
        if (devMap != this.devMap) {
            this.devMap.clear()
            this.devMap.putAll(devMap)
        }
        // Redraws in all cases, even when neither collection changed.
        notifyDataSetChanged()
    }

    //定义标题的holder ,主要是选择当前房间布局，并且加入需要展示的设设备的数据
    inner class RoomTitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder owns its own device adapter, reused across rebinds instead of being
         * recreated per room.
         */
        private val devManagerAdapter: DevManagerAdapter = DevManagerAdapter(list = arrayListOf())

        fun setLayout(position: Int) {
            val room = list!![position]
            val devList =
                arrayListOf<LocalDevInfo>().apply {
                    // A room with no entry in devMap leaves devList empty rather than failing, so
                    // its grid shows no devices.
                    addAll(devMap[room.room_id] ?: return@apply)
                }
            itemView.findViewById<RecyclerView>(R.id.vDeviceList).apply {
                // A new layout manager is set on every bind; devList is a fresh copy, so devMap's
                // own lists are never handed to the child adapter.
                layoutManager = GridLayoutManager(context, 3)
                adapter = devManagerAdapter
                devManagerAdapter.refreshList(devList)
            }
        }


    }

}
