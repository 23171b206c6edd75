/*
 * Binds room beans to rows showing a name and a picture, and republishes row taps through a single
 * emitter set by getItemClickObservable. Each bind looks up the room's id in RoomPictureCache's
 * map and loads that image with Glide. If there is no match, it falls back to the bean's built-in
 * background, and to a default drawable on error.
 */
package com.belnovio.smarthome.module.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class RoomAdapter(override val list: ArrayList<RoomListResult.RoomListBean>) : RefreshAdapter<RoomListResult.RoomListBean>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_room_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
        LayoutInflater.from(parent?.context)
            .inflate(R.layout.adapter_room_item, parent, false)
            .let { MyViewHolder(it) }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    /**
     * Holds only the latest subscriber's emitter: a second subscription replaces the first, and
     * taps before any subscription are ignored by the safe call.
     */
    internal var itemClickObservableEmitter: ObservableEmitter<RoomListResult.RoomListBean>? = null
    fun getItemClickObservable(): Observable<RoomListResult.RoomListBean> =
        Observable.create { it -> itemClickObservableEmitter = it }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val bean = list[position]
            itemView.findViewById<TextView>(R.id.vRoomtext).text = bean.room_name
            itemView.setOnClickListener { itemClickObservableEmitter?.onNext(bean) }
            // Empty means no cached picture; the loop below overwrites it when the room id matches
            // a key.
            var imgUri = ""

            RoomPictureCache.getCurrentRoomPicture()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({
                    for((key,value) in it.map.entries){
                        if (bean.room_id == key){
                            imgUri = value
                        }
                    }

                    Glide.with(itemView.context)
                        .load(if (imgUri.length>0){imgUri}else RoomBackground.getImgRes(bean.room_pic))
                        .error(R.drawable.room_background_default)
                        .into(itemView.findViewById<ImageView>(R.id.vRoomImg))
                })?.subscribe()
        }
    }
}
