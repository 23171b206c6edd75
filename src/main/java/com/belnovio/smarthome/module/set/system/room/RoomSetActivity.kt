/*
 * Shows the user's rooms and offers ways to add or edit them. onCreate wires the list, the add
 * icon and its popup once. onResume reloads the rooms from RoomApi every time the screen returns,
 * so rooms added in TemplateRoomActivity or EditRoomActivity show up on return. Tapping a row
 * opens EditRoomActivity for that item. The popup offers a template add or a custom add.
 */
package com.belnovio.smarthome.module.set.system.room

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.MyPopupMenu
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.module.room.RoomAdapter
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 类描述：系统设置-> 房间设置
 */
class RoomSetActivity : BaseActivity() {

    /**
     * Built on first access; reading vQuickAdd or vMyAdd also builds it, because both look up
     * views inside its content.
     */
    private val popupMenu: MyPopupMenu by lazy {
        MyPopupMenu.create()
            .setContentView(this, R.layout.popmenu_room_add)
            .setFocusAndOutsideEnable(true)
            .apply()
    }
    private val vQuickAdd by lazy {
        popupMenu.findViewById<PopMenuItem>(R.id.vQuickAdd)
    }
    private val vMyAdd by lazy {
        popupMenu.findViewById<PopMenuItem>(R.id.vMyAdd)
    }

    /**
     * Starts empty and is filled only by initData.
     */
    private val roomAdapter = RoomAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_set_room)

        initialize()
    }

    override fun onResume() {
        super.onResume()

        // Reloading here rather than in onCreate keeps the list current after any screen started
        // from this one finishes.
        initData()
    }

    private fun initialize() {
        findViewById<ImageView>(R.id.vAddRoom).setOnClickListener {
            showPop()
        }

        with(findViewById<RecyclerView>(R.id.vRoomList)) {
            layoutManager = LinearLayoutManager(context)
            adapter = roomAdapter
        }

        // Each emission carries the clicked room, which is passed on to EditRoomActivity.
        roomAdapter.getItemClickObservable().subscribe {
            EditRoomActivity.start(this, it)
        }

        vQuickAdd.setOnClickListener {
            // Both popup items close the popup before starting the next screen, so it is not left
            // open on return.
            popupMenu.dismiss()
            TemplateRoomActivity::class.start(this)
        }

        vMyAdd.setOnClickListener {
            popupMenu.dismiss()
            EditRoomActivity::class.start(this)
        }
    }

    private fun initData() {
        // Fetches on the IO thread and delivers on the main thread, where the adapter may be
        // touched; on error the trace is printed and the list keeps its previous contents.
        RoomApi.getShieldRoomList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                roomAdapter.refreshList(it)
            }, {
                it.printStackTrace()
            })
    }

    private fun showPop() {
        // Anchored below the add icon, with x offset 0 and y offset 3.
        popupMenu.showAsDropDown(findViewById<ImageView>(R.id.vAddRoom), 0, 3)
    }
}
