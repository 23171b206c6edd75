/*
 * Lets the user pick a room and hands the pick back to the caller as an activity result. A caller
 * launches it through start, which passes an optional room list. The screen then reloads the list
 * from RoomApi on every onResume, so rooms added through the popup's template or edit screens
 * appear on return. Taps come from RoomAdapter's item-click stream, and the chosen bean is
 * returned under KEY_ROOM_ITEM with result code 1.
 */
package com.belnovio.smarthome.module.room

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.context.startForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.MyPopupMenu
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.module.set.system.room.EditRoomActivity
import com.belnovio.smarthome.module.set.system.room.TemplateRoomActivity
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx_activity_result2.Result

class ChooseRoomActivity : BaseActivity() {
    var roomList: ArrayList<RoomListResult.RoomListBean>? = null
    private val roomAdapter = RoomAdapter(arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_manager_choose_room)
        // The passed list is stored but not shown; the adapter starts empty and is filled only by
        // initRoomList.
        intent.getSerializableExtra(KEY_ROOM_LIST)?.let {
            roomList = it as ArrayList<RoomListResult.RoomListBean>
        }

        initialize()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vRoomList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = roomAdapter
        }
        // Subscribing registers the adapter's emitter, so row taps that happen before this
        // subscription takes effect are ignored.
        roomAdapter.getItemClickObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ roomListBean ->
                Intent().apply {
                    putExtra(KEY_ROOM_ITEM, roomListBean)
                }.also {
                    // Result code 1 is used rather than RESULT_OK, which is -1, so callers must
                    // check for 1.
                    setResult(1, it)
                    finish()
                }
            })
        findViewById<ImageView>(R.id.vAddRoomChoose).setOnClickListener {
            showPop()
        }
        // Reading vQuickAdd here forces popupMenu's lazy creation, so the popup is built during
        // initialize even if it is never shown.
        vQuickAdd.setOnClickListener {
            popupMenu.dismiss()
            TemplateRoomActivity::class.start(this)
        }
        vMyAdd.setOnClickListener {
            popupMenu.dismiss()
            EditRoomActivity::class.start(this)
        }
    }

    private val popupMenu: MyPopupMenu by lazy {
        MyPopupMenu.create()
            .setContentView(this, R.layout.popmenu_room_add)
            .setFocusAndOutsideEnable(true)
            .apply()
    }
    private val vQuickAdd: PopMenuItem by lazy {
        popupMenu.findViewById<PopMenuItem>(R.id.vQuickAdd)
    }
    private val vMyAdd: PopMenuItem by lazy {
        popupMenu.findViewById<PopMenuItem>(R.id.vMyAdd)
    }
    private fun showPop() {
        // Drops the popup below the add icon with a horizontal offset of 0 and a vertical offset
        // of 3.
        popupMenu.showAsDropDown(findViewById<ImageView>(R.id.vAddRoomChoose), 0, 3)
    }

    override fun onResume() {
        super.onResume()
        initRoomList()
    }

    private fun initRoomList() {
        RoomApi.getOriginalRoomList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                roomList = it.room_list
                roomAdapter.refreshList(roomList)
            })
    }

    companion object {
       /**
        * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
        * returned Observable carries the result.
        */
       fun start(context: Context, roomList: ArrayList<RoomListResult.RoomListBean>?): Observable<Result<Activity>> =
           ChooseRoomActivity::class.startForResult(context as Activity) {
            putExtra(KEY_ROOM_LIST, roomList)
        }

        const val KEY_ROOM_LIST = "key_room_list"
        const val KEY_ROOM_ITEM = "key_room_item"
    }
}
