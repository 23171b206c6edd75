/*
 * Binds a list of LocalRoom rows for room management, where each row shows a name, a default-room
 * dot, a check mark tying the room to currentTower, and a picture. Picking a default goes through
 * the defaultSelectedItem setter, which rewrites isDefault in CloudRoomCache's room_info map and
 * in the adapter list, and stores a RoomListBean in UserHomeCache. Toggling the check mark changes
 * the row's floorName and pushes a ChoseRoom to whoever subscribed to getChooseObservable. Tapping
 * the picture asks for permissions, opens a 7:3 crop, and saves the result in RoomPictureCache,
 * where rows read their picture on bind.
 */
package com.belnovio.smarthome.module.set.character.room

import android.Manifest
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener
import cn.finalteam.rxgalleryfinal.utils.Logger

import com.bumptech.glide.Glide
import com.yalantis.ucrop.model.AspectRatio
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.room.ChoseRoom
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.cache.RoomPictureCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.system.room.RoomBackground
import com.blankj.utilcode.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * Describe:房间管理的adapter
 */
class RoomManagerAdapter(list: ArrayList<LocalRoom>) : RefreshAdapter<LocalRoom>(list) {

    /**
     * Layout that RefreshAdapter uses when the list has no rows.
     */
    override var setNullDateLayout: Int? = R.layout.adapter_room_manager_null

    /**
     * Stays null until getChooseObservable is subscribed, so check-mark clicks made before that
     * are not emitted anywhere.
     */
    var chooseObservableEmitter: ObservableEmitter<ChoseRoom>? = null
    var defaultView: View? = null

    /**
     * Each subscription replaces the stored emitter, so only the latest subscriber gets ChoseRoom
     * events.
     */
    fun getChooseObservable(): Observable<ChoseRoom> {
        return Observable.create { chooseObservableEmitter = it }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    /**
     * Floor name compared with each room's floorName; while it is empty, no row shows as checked.
     */
    var currentTower = ""

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_room_manager_item, parent, false)
        return RoomMangerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RoomMangerViewHolder) {
            holder.setLayout(position)
        }
    }

    //设置默认房间，并同步到缓存
    var defaultSelectedItem = 0
        set(value) {
            // Every assignment runs the whole setter, even when the value is unchanged, so the
            // cache writes happen again each time.
            field = value
            val list = list
            val room = list!![value]
            val bean = RoomListResult.RoomListBean()
            bean.room_id = room.room_id
            bean.room_name = room.room_name
            bean.room_order = room.room_order
            //刷新CloudRoomCache
            CloudRoomCache.getCurrentCloudRoom()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { cloudRoom ->
                        val room_map = cloudRoom.room_info
                        // A room without an entry yet gets one, so its flag is kept as well.
                        room_map.getOrPut(room.room_id) { RoomInfoBean(room.room_id, 1, room.floorName) }
                        // Exactly one entry ends up with default 1, the one whose key equals the
                        // chosen room_id.
                        for (map in room_map.entries) {
                            if (map.key == room.room_id) {
                                map.value.isDefault = 1
                            } else {
                                map.value.isDefault = 0
                            }
                        }
                        // Writes the modified cloud room back after the flags are reset on the
                        // main thread.
                        CloudRoomCache.setCurrentCloud(cloudRoom)
                    }.subscribe()
            //刷新默认选中
            for (roombean in list) {
                // Keeps the adapter list in step with the cache, e.g. rooms [r1, r2, r3] with
                // value 1 give isDefault 0, 1, 0.
                if (roombean.room_id == room.room_id) {
                    roombean.isDefault = 1
                } else {
                    roombean.isDefault = 0
                }
            }
            // Only id, name and order are copied into the bean stored as the default room.
            UserHomeCache.defRoom = bean
        }

    /**
     * Every holder created runs this init block, which reassigns defaultSelectedItem and so calls
     * the setter and its cache writes.
     */
    inner class RoomMangerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            //判断默认房间是否为空
            if (UserHomeCache.defRoom == null) {
                val list = list
                val roombean = list!![0]
                val room_bean = RoomListResult.RoomListBean()
                room_bean.room_id = roombean.room_id
                room_bean.room_name = roombean.room_name
                room_bean.room_order = roombean.room_order
                UserHomeCache.defRoom = room_bean
                defaultSelectedItem = 0
            } else {
                val list = list
                // The whole list is scanned without stopping, so with ids [r1, r3, r3] and default
                // r3 the result is 2. If nothing matches, the setter is not called.
                for (i in 0 until list!!.size) {
                    val room_id = list!![i].room_id
                    if (room_id == UserHomeCache.defRoom!!.room_id) {
                        defaultSelectedItem = i
                    }
                }
            }
        }

        /**
         * Reads the row's state from the list on each bind and wires the click handlers again,
         * because holders are reused across positions.
         */
        fun setLayout(position: Int) {
            val list = list
            val room = list!![position]
            val tv_name = itemView.findViewById<TextView>(R.id.vRoomtext)
            tv_name.text = room.room_name
            setDefaultState(room.isDefault, itemView)
            val isChose = currentTower.isNotEmpty() && currentTower == room.floorName
            setChooseState(isChose, itemView)
            // The tag keeps the row's current check state, so each click toggles from what is
            // shown rather than from the value computed at bind time.
            itemView.findViewById<RelativeLayout>(R.id.layoutChose).tag = isChose
            itemView.findViewById<RelativeLayout>(R.id.layoutChose).setOnClickListener {
                val isChoseOrigin = itemView.findViewById<RelativeLayout>(R.id.layoutChose).tag as Boolean
                val choseRoom = ChoseRoom()
                choseRoom.position = position
                if (isChoseOrigin) {
                    setChooseState(false, itemView)
                    itemView.findViewById<RelativeLayout>(R.id.layoutChose).tag = false
                    choseRoom.isChose = false
                    // Unchecking clears the room's floorName, and checking copies currentTower
                    // into it, so the next bind shows the same state.
                    list!![position].floorName = ""
                } else {
                    setChooseState(true, itemView)
                    itemView.findViewById<RelativeLayout>(R.id.layoutChose).tag = true
                    choseRoom.isChose = true
                    list!![position].floorName = currentTower
                }
                // The event carries only the position and the new state, and the room itself has
                // already been changed above.
                chooseObservableEmitter?.onNext(choseRoom)
            }

            itemView.findViewById<LinearLayout>(R.id.layoutDefault).setOnClickListener {
                // defaultView is the last row marked as default, and its dot is turned gray before
                // this row's dot turns orange.
                defaultView?.let { setDefaultState(0, defaultView) }
                setDefaultState(1, itemView)
                defaultView = itemView
                defaultSelectedItem = position
                val room_bean = RoomListResult.RoomListBean()
                room_bean.room_id = room.room_id
                room_bean.room_name = room.room_name
                room_bean.room_order = room.room_order
                // Stored in addition to the UserHomeCache.defRoom assignment done by the setter.
                UserHomeCache.setLocalDefRoom(room_bean)
            }
            //默认绑定默认房间
            if (defaultSelectedItem == position) {
                // Binding the default row clicks it, which goes through the same path as a tap,
                // including the setter and both cache writes.
                itemView.findViewById<LinearLayout>(R.id.layoutDefault).performClick()
            }
            //默认更改房间主图
            var imgUri = ""
            // If several keys match, the last one wins. With no match, imgUri stays empty and the
            // room's built-in background from room_pic is used, with room_background_default if
            // loading fails.
            RoomPictureCache.getCurrentRoomPicture()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { roomPicture ->
                        for (item in roomPicture.map.entries) {
                            if (item.key == room.room_id) {
                                imgUri = item.value
                            }
                        }
                        Glide.with(itemView.context).load(if (imgUri.isNotEmpty()) imgUri else RoomBackground.getImgRes(room.room_pic))
                                .error(R.drawable.room_background_default)
                                .into(itemView.findViewById<View>(R.id.vRoomImg) as ImageView)
                    }.subscribe()
            itemView.findViewById<ImageView>(R.id.vRoomImg).setOnClickListener {
                // The row's context is cast to Activity. The rxpermissions2 request emits true
                // only when all three permissions are granted.
                RxPermissions(itemView.context as Activity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { hasPermission ->
                    if (hasPermission) {
                        selectRoomDrawable(room)
                    } else {
                        ToastUtils.showShortToast("请打开相册及读写存储权限")
                    }
                }
            }

        }

        /**
         * Only 1 gives the orange dot; 0, null and any other value give gray.
         */
        fun setDefaultState(isDefault: Int?, itemView: View?) {
            if (itemView != null) {
                itemView.findViewById<ImageView>(R.id.vChoseImg).setBackgroundResource(
                        when (isDefault) {
                            1 -> R.drawable.dot_orange
                            else -> R.drawable.dot_gray
                        })
            }
        }

        /**
         * Switches the check icon between its confirmed and unconfirmed images.
         */
        fun setChooseState(isChoose: Boolean, itemView: View) {
            itemView.findViewById<ImageView>(R.id.vChose).setImageResource(
                    if (isChoose) R.drawable.managing_rooms_confirm_logo else R.drawable.managing_rooms_confirm_logo_0)
        }

        fun selectRoomDrawable(localRoom: LocalRoom) {
            // Single-image pick with cropping fixed to a 7:3 ratio. The result handler here does
            // nothing, and the cropped image arrives through the listener set below.
            RxGalleryFinal
                    .with(itemView.context)
                    .imageLoader(ImageLoaderType.GLIDE)
                    .image()
                    .radio()
                    .cropAspectRatioOptions(0, AspectRatio("7:3", 7f, 3f))
                    .crop()
                    .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                        @Throws(Exception::class)
                        override fun onEvent(imageRadioResultEvent: ImageRadioResultEvent) {

                        }
                    })
                    .openGallery()
            // The listener is registered on the shared RxGalleryListener instance after the
            // gallery opens, and captures this holder's itemView and the given room.
            RxGalleryListener.getInstance().setRadioImageCheckedListener(object : IRadioImageCheckedListener {
                override fun cropAfter(t: Any) {
                    Logger.i("裁剪完成")
                    val uri = t.toString()
                    Glide.with(itemView.context).load(uri).into(itemView.findViewById<View>(R.id.vRoomImg) as ImageView)
                    savePicture(localRoom, uri)
                }

                // Always returns true, which the logged text describes as closing the gallery.
                override fun isActivityFinish(): Boolean {
                    Logger.i("返回false不关闭，返回true则为关闭")
                    return true
                }
            })
        }

        /**
         * Puts the URI under room_id in the picture map, replacing any earlier one, and writes the
         * map back, so later binds load this image.
         */
        fun savePicture(localRoom: LocalRoom, uri: String) {
            RoomPictureCache.getCurrentRoomPicture().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { roomPicture ->
                        roomPicture.map.put(localRoom.room_id, uri)
                        //存数据
                        RoomPictureCache.setCurrentRoomPicture(roomPicture)
                    }.subscribe()
        }

    }


}
