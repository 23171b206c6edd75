/*
 * Shows one row per room, each holding a four-column grid of that room's signal entries. The
 * activity supplies rows through refreshList and signal data through setSignalData. Each bound
 * holder looks up its room's room_id in signalMap and hands the matching list to its own
 * SignalAdapter.
 */
package com.belnovio.smarthome.module.set.system.signal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.DevSignalInfo
import com.belnovio.smarthome.bean.room.RoomListResult

class SignalRoomNameAdapter(
    list: ArrayList<RoomListResult.RoomListBean>
) : RefreshAdapter<RoomListResult.RoomListBean>(list) {

    /**
     * Keyed by room_id; empty until setSignalData is called, so rows bound before then show only
     * the room name.
     */
    var signalMap: Map<String?, List<DevSignalInfo>> = mapOf()
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    fun setSignalData(signalMap: Map<String?, List<DevSignalInfo>>) {
        this.signalMap = signalMap
        // Redraws every row, since any room's list may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.adapter_signal_room_name_item, parent, false)
        return SignalRoomNameViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SignalRoomNameViewHolder){
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class SignalRoomNameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder owns its inner adapter, which is reused for every room the holder is bound
         * to.
         */
        private val signalAdapter = SignalAdapter(mutableListOf())
        init {
            itemView.findViewById<RecyclerView>(R.id.vSignalList).run {
               layoutManager = GridLayoutManager(context,4)
                adapter = signalAdapter
            }
        }

        fun setLayout(position: Int){
            val room = list!![position]
            // null when the map has no entry for this room; the inner adapter then keeps its
            // current contents.
            val signalList = signalMap[room.room_id]
            itemView.findViewById<TextView>(R.id.vRoomName).text = room.room_name
            signalList?.let {signalAdapter.refreshList(it) }

        }


    }
}
