/*
 * Lists rooms that have already been added, showing each room's name and background picture.
 * Tapping a row's chosen area sends that room through the emitter made by clickItem and then
 * removes it from the list. Each bind subscribes to RoomPictureCache on the io scheduler and loads
 * the picture on the main thread.
 */
package com.belnovio.smarthome.module.set.system.member.permission.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.RoomPictureCache
import com.belnovio.smarthome.module.set.system.room.RoomBackground

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddedShielRoomAdapter(list: ArrayList<RoomListResult.RoomListBean>) : RefreshAdapter<RoomListResult.RoomListBean>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_shiel_room_added_null

    /**
     * Null until clickItem's Observable is subscribed; a later subscription replaces it.
     */
    var clickObservableEmitter: ObservableEmitter<RoomListResult.RoomListBean>? = null

    fun clickItem(): Observable<RoomListResult.RoomListBean> =
        Observable.create { clickObservableEmitter = it }

    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return AddedQuickSceneViewHolder(
            LayoutInflater.from(parent!!.context)
                .inflate(R.layout.adapter_shiel_room_added_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddedQuickSceneViewHolder)
            holder.setLayout(position)
    }

    inner class AddedQuickSceneViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val bean = list!![position]
            itemView.findViewById<TextView>(R.id.vRoomtext).text = bean.room_name
            // The room is emitted before it is removed, so the subscriber sees it while it is
            // still in the list; notifyDataSetChanged then redraws every row, because positions
            // after it shift.
            itemView.findViewById<RelativeLayout>(R.id.layoutChose).setOnClickListener {
                clickObservableEmitter?.onNext(bean)
                list!!.remove(bean)
                notifyDataSetChanged()
            }

            // Use the cached picture for this room, else its default background
            RoomPictureCache.getCurrentRoomPicture().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { cacheBean ->
                    var selectUrl = ""

                    run {
                        // Checks every cache entry: when several ids match room_id the last one
                        // wins, and with no match selectUrl stays empty.
                        cacheBean.map.forEach { (id, url) ->
                            when (bean.room_id) {
                                id -> selectUrl = url
                            }
                        }
                    }
                    // An empty selectUrl falls back to RoomBackground's image for room_pic, and a
                    // failed load shows room_background_default.
                    Glide.with(itemView.context)
                       .load(selectUrl.ifEmpty { RoomBackground.getImgRes(bean.room_pic) })
                        .error(R.drawable.room_background_default).into(itemView.findViewById<ImageView>(R.id.vRoomImg))
                }.subscribe()


        }


    }
}
