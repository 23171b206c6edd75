/*
 * Edits a multi-device bind, or creates one when no bind is passed in. onCreate reads the optional
 * bind and the not-added device pool from the intent and seeds addedList from the bind's devList.
 * initialize then wires three lists: room tabs, the added grid and the current room's not-added
 * grid. Picking a room filters notAddedList by room_id into roomDevList, and toggling a device
 * there flips its isAddBind flag and adds it to or removes it from addedList. Commit sends addBind
 * or editBind with the device ids, and delete runs deleteBind after a confirmation dialog.
 */
package com.belnovio.smarthome.module.set.system.bind

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.bind.BindInfoMode
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.module.device.adapter.CommonDevAdapter
import com.belnovio.smarthome.module.set.character.quickdev.RoomNameAdapter
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.loadClickItem

class BindModifyActivity : BaseActivity() {

    /**
     * Null means create mode; this decides both which commit call is made and whether the delete
     * button shows.
     */
    var bindInfo:BindInfoMode? = null

    private val roomNameAdapter = RoomNameAdapter(ArrayList<RoomListResult.RoomListBean>())

    /**
     * Replaced as a whole by getData once rooms arrive; click positions from roomNameAdapter index
     * into it.
     */
    private var roomList = ArrayList<RoomListResult.RoomListBean>()

    /**
     * The not-added devices of currentRoomId, rebuilt by refreshCurrentRoomData; positions from
     * addAdapter index into this list.
     */
    private var roomDevList = ArrayList<DevListResult.DevListBean>()

    private val subAdapter = CommonDevAdapter(2,ArrayList<DevListResult.DevListBean>())

    private val addAdapter = CommonDevAdapter(1,ArrayList<DevListResult.DevListBean>())

    /**
     * Devices sent on commit; both grids' handlers change it and then push it to subAdapter.
     */
    val addedList = ArrayList<DevListResult.DevListBean>()

    /**
     * Candidate devices across all rooms, filled once from the intent; roomDevList holds the same
     * objects, so isAddBind changes show in both.
     */
    private val notAddedList = ArrayList<DevListResult.DevListBean>()

    companion object {

        const val KEY_BIND = "key_bind"

        const val KEY_NOTADDED = "key_notadded"

        // Both extras travel as Serializable values that onCreate reads back with
        // getSerializableExtra and casts.
        fun start(context:Context,bindInfoMode:BindInfoMode?,notAddedList:ArrayList<DevListResult.DevListBean>){
            BindModifyActivity::class.start(context){
                putExtra(KEY_BIND,bindInfoMode)
                putExtra(KEY_NOTADDED,notAddedList)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_modify)
        intent.getSerializableExtra(KEY_BIND)?.let {
            bindInfo = it as BindInfoMode
        }
        // An existing bind's devices start as the added list; a new bind starts empty.
        bindInfo?.devList?.let {
            addedList.addAll(it)
        }
        intent.getSerializableExtra(KEY_NOTADDED)?.let {
            notAddedList.addAll(it as ArrayList<DevListResult.DevListBean>)
        }
        initialize()
    }


    private fun initialize() {

        val vRoomNameList = findViewById<RecyclerView>(R.id.vRoomNameList)
        vRoomNameList.layoutManager = LinearLayoutManager(vRoomNameList.context).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        vRoomNameList.adapter = roomNameAdapter
        // Each clicked room position selects that room and reloads its not-added devices with no
        // flag to clear.
        roomNameAdapter.clickItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                currentRoomId = roomList[it].room_id
                refreshCurrentRoomData(null)
            }

        val vAddedList = findViewById<RecyclerView>(R.id.vAddedList)
        vAddedList.layoutManager = GridLayoutManager(vAddedList.context,3)
        vAddedList.adapter = subAdapter
        val vNotAddedList = findViewById<RecyclerView>(R.id.vNotAddedList)
        vNotAddedList.layoutManager = GridLayoutManager(vNotAddedList.context,3)
        vNotAddedList.adapter = addAdapter
        // Shows the existing bind's devices before the room list has loaded.
        subAdapter.refreshList(addedList)
        getData()
        subAdapter.operateListener()
            .subscribe {
                // The item is looked up before removal, then passed on so its isAddBind flag is
                // cleared in the not-added pool.
                val item = addedList[it]
                addedList.remove(item)
                subAdapter.refreshList(addedList)
                refreshCurrentRoomData(item)
            }
        addAdapter.operateListener()
            .subscribe {
                val item = roomDevList[it]
                // Removal matches by dev_id rather than identity, so every entry with that dev_id
                // leaves addedList.
                if (item.isAddBind) {
                    (item).isAddBind = false
                    // filter builds a separate list first, so addedList is not changed while it is
                    // being iterated.
                    addedList.filter {
                        item.dev_id == it.dev_id
                    }.forEach {
                        addedList.remove(it)
                    }
                }else {
                    item.isAddBind = true
                    addedList.add(item)
                }
                subAdapter.refreshList(addedList)
                addAdapter.notifyItemChanged(it)
            }
        // Delete is only offered for an existing bind.
        findViewById<ImageView>(R.id.vDelete).visibility = if (bindInfo == null) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.vDelete).setOnClickListener {
            confirmDialog.dialog.show()
        }
        findViewById<ImageView>(R.id.vCommit).setOnClickListener {
            // An empty list is rejected here, before the two-device check below.
            if (addedList.size == 0) {
                ToastUtils.showLongToast("已添加列表不能为空")
                return@setOnClickListener
            }
            bindInfo.let { bindInfoMode ->
                if (bindInfoMode == null) {
                    addedList.map {
                        it.dev_id
                    }.let {
                        // A bind needs at least two device ids: with [A] only the resource toast
                        // appears and nothing is sent, while [A, B] calls addBind([A, B]).
                        if (it.size > 1) {
                            DevListApi.addBind(it).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    finish()
                                    ToastUtils.showLongToast("添加成功")
                                }
                        }else {
                            ToastUtils.showLongToast(R.string.bind_list_string)
                        }
                    }
                }else {
                    // The copy carries only ids: devList is nulled and dev_id_list is refilled
                    // from addedList in its current order, then the same two-device rule applies.
                    bindInfoMode.copy().also {
                        it.devList = null
                        it.dev_id_list.clear()
                        it.dev_id_list.addAll(addedList.map {
                            it.dev_id
                        })
                    }.let {
                        if (it.dev_id_list.size > 1) {
                            DevListApi.editBind(it)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    finish()
                                    ToastUtils.showLongToast("修改成功")
                                }
                        }else{
                            ToastUtils.showLongToast(R.string.bind_list_string)
                        }
                    }
                }
            }

        }
    }

    private fun getData() {
        // After storing and showing the rooms, loadClickItem acts on the view holder at position 0
        // and calls clickFirstItem, so a room can be selected without a user tap.
        RoomApi.getOriginalRoomList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            roomList = it.room_list
            roomNameAdapter.refreshList(roomList)
            findViewById<RecyclerView>(R.id.vRoomNameList).loadClickItem<RoomNameAdapter.RoomNameViewHolder>(0){
                clickFirstItem()
            }
        }.subscribe()
    }

    /**
     * Built on first delete tap; its confirm callback runs deleteBind.
     */
    private val confirmDialog : ConfirmDialog by lazy {
        ConfirmDialog(this,"是否删除该多联绑定"){deleteBind()}
    }

    private var currentRoomId = ""

    // Shows the not-added devices of the selected room; a device just removed from the bind gets its added flag cleared
    private fun refreshCurrentRoomData(item:DevListResult.DevListBean?) {
        notAddedList.filter {
            currentRoomId == it.room_id
        }.let {
            // The filtered list becomes roomDevList, so addAdapter positions index into it and not
            // into notAddedList.
            roomDevList = it as ArrayList<DevListResult.DevListBean>
            it
        }.apply {
            // Clearing matches dev_id across the whole pool, so a removed device shows as not
            // added whichever room it belongs to.
            item?.let {
                notAddedList.filter {
                    (item).dev_id == it.dev_id
                }.onEach {
                    it.isAddBind = false
                }
            }
        }
        addAdapter.refreshList(roomDevList)
    }

    internal fun deleteBind() {
        bindInfo?.apply {
            // Does nothing in create mode; on a successful delete the screen closes and a toast is
            // shown.
            DevListApi.deleteBind(this.bind_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                finish()
                ToastUtils.showLongToast("删除成功")
            }
        }
    }
}
