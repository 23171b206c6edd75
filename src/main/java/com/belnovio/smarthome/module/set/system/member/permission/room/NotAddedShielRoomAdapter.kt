/*
 * Shows a list of rooms, each with a button that adds the room to roomShielList or removes it, and
 * sends the updated list to subscribers of clickItem. The inner view holder binds each row: it
 * checks whether the room is already in roomShielList, sets the add or subtract icon, loads the
 * room picture in the background, and sets the click handler. refreshList copies new data into
 * both lists and redraws. Taps are only sent on once clickItem has been subscribed.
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

class NotAddedShielRoomAdapter(list: ArrayList<RoomListResult.RoomListBean>, val roomShielList: ArrayList<RoomListResult.RoomListBean>) : RefreshAdapter<RoomListResult.RoomListBean>(list) {


    override var setNullDateLayout: Int? = R.layout.adapter_room_manager_null
    /**
     * Set when clickItem is subscribed and replaced by each later subscription; while it is null,
     * taps change roomShielList but nothing is sent.
     */
    var clickObservableEmitter: ObservableEmitter<ArrayList<RoomListResult.RoomListBean>>? = null

    /**
     * Observable.create runs its lambda on each subscribe, so calling this method alone stores no
     * emitter.
     */
    fun clickItem(): Observable<ArrayList<RoomListResult.RoomListBean>> {
        return Observable.create { emitter -> clickObservableEmitter = emitter }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_shiel_room_added_item, parent, false)
        return AddedQuickSceneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AddedQuickSceneViewHolder)?.setLayout(position)
    }

    /**
     * Copies contents into the existing lists so callers keep the same instances. If the adapter's
     * own list is passed back, clearing it before addAll would empty it; == compares contents, so
     * equal lists only trigger a redraw.
     */
    fun refreshList(list: ArrayList<RoomListResult.RoomListBean>, roomShielList: ArrayList<RoomListResult.RoomListBean>) {
        if (list == this.list) {
            notifyDataSetChanged()
        } else {
            this.list?.clear()
            this.list?.addAll(list)
            notifyDataSetChanged()
        }
        if (roomShielList == this.roomShielList) {
            notifyDataSetChanged()
        } else {
            this.roomShielList.clear()
            this.roomShielList.addAll(roomShielList)
            notifyDataSetChanged()
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }


    inner class AddedQuickSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val bean = list!![position]!!
            var isAdded = false
            // Membership is decided by room_id, so a different bean object for the same room still
            // counts as added.
            for (roomBean in roomShielList) {
                if (roomBean.room_id == bean.room_id) {
                    isAdded = true
                    setAddState(isAdded)
                }
            }
            setAddState(isAdded)
            itemView.findViewById<TextView>(R.id.vRoomtext).	text = bean.room_name
            var imgUri = ""
            // The picture arrives asynchronously; a non-empty cached URI for this room_id wins,
            // otherwise RoomBackground maps room_pic to a bundled image.
            RoomPictureCache.getCurrentRoomPicture().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { mRoomPicture ->
                        for ((key, value) in mRoomPicture.map.entries) {
                            if (bean.room_id == key) {
                                imgUri = value
                            }
                        }
                        Glide.with(itemView.context)
                                .load(if (imgUri.isNotEmpty()) imgUri else RoomBackground.getImgRes(bean.room_pic))
                                .error(R.drawable.room_background_default)
                                .into(itemView.findViewById<ImageView>(R.id.vRoomImg))
                    }.subscribe()
            itemView.findViewById<RelativeLayout>(R.id.layoutChose).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The tap toggles membership, then emits the same mutable roomShielList
                    // instance, not a copy.
                    if (isAdded) {
                        roomShielList.remove(bean)
                    } else {
                        roomShielList.add(bean)
                    }
                    clickObservableEmitter?.onNext(roomShielList)
                    isAdded = !isAdded
                    // Rebinding reruns setLayout, which recomputes isAdded from roomShielList and
                    // updates the icon.
                    notifyItemChanged(position)
                }
            })
        }

        private fun setAddState(isAdded: Boolean) {
            itemView.findViewById<ImageView>(R.id.vChose).setImageResource(if (!isAdded) R.drawable.room_increase_logo else R.drawable.room_subtract_logo)
        }
    }
}
