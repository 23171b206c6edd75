/*
 * Shows infrared devices as rows with an icon, a name and a room name, and reports row taps
 * through an RxJava Observable. Room names are looked up in roomList when a row binds, so rows
 * bound before roomList is set show the unknown label. Taps reach a subscriber only after
 * clickItemListener has been subscribed, because that subscription stores the emitter that the row
 * click listeners use.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_infrared_item.view.*

class InfraredDevAdapter(list: ArrayList<DevListResult.DevListBean>) : RefreshAdapter<DevListResult.DevListBean>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    // Stays null until clickItemListener is subscribed, so earlier taps are dropped; a later
    // subscription replaces it, and only the newest subscriber receives clicks.
    var clickItemObservableEmitter: ObservableEmitter<Int>? = null
    //房间列表
    var roomList: ArrayList<RoomListResult.RoomListBean> = ArrayList()
        set(value) {
            // 同一个列表时不清空，避免把自身内容清掉
            if (value != field) {
                // != compares contents, so an equal list is also skipped; otherwise the contents
                // are copied into the same list object, and the setter itself triggers no rebind.
                field.clear()
                field.addAll(value)
            }
        }
    fun clickItemListener(): Observable<Int>{
        return Observable.create {
            clickItemObservableEmitter = it
        }
    }

    override fun setMyEmptyLayout(itemView: View) {}
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder
            = InfraredViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_infrared_item, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InfraredViewHolder) holder.setLayout(position)
    }

    inner class InfraredViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun setLayout(position: Int) {
            list!![position].let { data->
                Glide.with(itemView.context).load(DevListApi.getDevIconUrl(data.pic)).into(itemView.vIcon)
                itemView.vDevName.text = data.dev_name
                // The first room with a matching room_id wins; if none matches, the unknown label
                // below is shown.
                val filter = roomList.filter { data.room_id == it.room_id }
                itemView.vRoomName.text = if (filter.isNotEmpty()) filter[0].room_name else "未知"
            }
            itemView.setOnClickListener{
                // Emits the position captured when this row was bound.
                clickItemObservableEmitter?.onNext(position)
            }
        }
    }
}
