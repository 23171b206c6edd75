/*
 * Lets the user choose which rooms are shielded for one family member. The member's shield list
 * and the full room list are fetched together, and the rooms are split between an added adapter
 * and a not-added adapter. Clicks move rooms between the two lists, and commit uploads the
 * shielded room ids. Commit does nothing until the first load has succeeded.
 */
package com.belnovio.smarthome.module.set.system.member.permission.room

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.socketapi.permission.PermissionApi
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

class RoomPermissionActivity : BaseActivity() {

    private val addedRoomAdapter = AddedShielRoomAdapter(arrayListOf())
    private val notAddedRoomAdapter = NotAddedShielRoomAdapter(arrayListOf(), arrayListOf())
    /**
     * 屏蔽列表
     */
    private var roomShieldList: ArrayList<RoomListResult.RoomListBean> = arrayListOf()
    /**
     * 所有房间列表
     */
    var roomList: ArrayList<RoomListResult.RoomListBean> = arrayListOf()
    /**
     * Set only in the load's success callback, so a failed load leaves commit disabled and an
     * unloaded list is never uploaded.
     */
    private var shieldLoaded = false
    val member: MemberResult.AuthListBean by lazy {
        // The cast throws if the activity was started without KEY_MEMBER; start() below puts it.
        intent.getSerializableExtra(KEY_MEMBER) as MemberResult.AuthListBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_permission)
        initiliza()
    }

    private fun initiliza() {
        initList()
        initData()
        findViewById<TextView>(R.id.vCommit).setOnClickListener {
            if (!shieldLoaded) return@setOnClickListener
            val ids = arrayListOf<String>()
            // Ids are sent in the shield list's order, which follows the room list from the
            // initial load.
            roomShieldList.forEach { ids.add(it.room_id) }
            PermissionApi.upRoomShielList(member.union_id, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    toast("上传成功")
                    finish()
                }, {
                    toast("上传失败")
                })
        }
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.vAddedRoomList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = addedRoomAdapter
        }
        findViewById<RecyclerView>(R.id.vNotAddedRoomList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = notAddedRoomAdapter
        }
        addedRoomAdapter.clickItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The not-added list is rebuilt from the full list and the shield list. For
                // example, with rooms A, B, C and shield [A], clicking A leaves shield [] and the
                // not-added list is refreshed with A, B, C.
                roomShieldList.remove(it)
                notAddedRoomAdapter.refreshList(roomList, roomShieldList)
            }
        notAddedRoomAdapter.clickItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The adapter emits a whole shield list, and this replaces the activity's list
                // rather than being merged into it.
                this.roomShieldList = it
                addedRoomAdapter.refreshList(roomShieldList)
            }
    }

    private fun initData() {
        // zip emits once, after both requests emit; if either fails, the load error toast is shown
        // instead.
        Observable.zip(
            PermissionApi.getShielList(member.union_id),
            RoomApi.getOriginalRoomList().map { it.room_list },
            BiFunction<ShieldInfo, ArrayList<RoomListResult.RoomListBean>, ArrayList<RoomListResult.RoomListBean>> { shieldInfo, roomList ->
                this@RoomPermissionActivity.roomList = roomList
                // Only rooms found in the full list are kept, so shielded ids with no matching
                // room are dropped. Order follows the room list.
                this@RoomPermissionActivity.roomShieldList.addAll(roomList.filter {
                    shieldInfo.room_list.contains(it.room_id)
                })
                this@RoomPermissionActivity.roomShieldList
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                addedRoomAdapter.refreshList(roomShieldList)
                notAddedRoomAdapter.refreshList(roomList, roomShieldList)
                // Set after both adapters are filled, so commit reads a populated list.
                shieldLoaded = true
            }, {
                toast("加载失败")
            })
    }

    companion object {
        const val KEY_MEMBER = "key_member"

        fun start(context: Context, member: MemberResult.AuthListBean) {
            RoomPermissionActivity::class.start(context) {
                putExtra(KEY_MEMBER, member)
            }
        }
    }
}
