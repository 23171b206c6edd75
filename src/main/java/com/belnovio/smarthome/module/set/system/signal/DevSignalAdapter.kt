/*
 * Lists devices, each with its icon, its name and the name of its room, found by matching room_id
 * against roomList. The caller assigns roomList before refreshing, since rows bound while roomList
 * is empty show a blank room name.
 */
package com.belnovio.smarthome.module.set.system.signal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import kotlinx.android.synthetic.main.adapter_dev_signal.view.*

import java.util.ArrayList

class DevSignalAdapter(list: ArrayList<LocalDevInfo>) : RefreshAdapter<LocalDevInfo>(list) {

    /**
     * The room list is replaced rather than updated in place. A new value only shows on screen
     * once the rows are bound again.
     */
    var roomList=ArrayList<RoomListResult.RoomListBean>()
    override var setNullDateLayout: Int?=R.layout.adapter_list_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view=LayoutInflater.from(parent?.context).inflate(R.layout.adapter_dev_signal,parent,false)
        return DevSignalViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DevSignalViewHolder){
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class DevSignalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setLayout(position: Int) {
            val devListBean=list!![position].devListBean
            Glide.with(itemView.context).load(DevListApi.getDevIconUrl(devListBean.pic)).into(itemView.vDevImg)
            itemView.vDevName.text=devListBean.dev_name
            // The room name is cleared first so a recycled row never keeps the previous device's
            // room. It stays blank when no room matches.
            itemView.vRoomName.text=""
            for (room in roomList) {
                // The first room with a matching id wins.
                if (room.room_id==devListBean.room_id){
                    itemView.vRoomName.text=room.room_name
                    break
                }
            }
        }

    }
}
