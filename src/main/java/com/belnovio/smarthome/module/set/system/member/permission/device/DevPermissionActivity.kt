/*
 * Lets the user pick which of the home's devices are shielded for one member, then uploads the
 * chosen device ids. Opening the screen starts two requests: the member's shield list zipped with
 * the full device list, and the room list on its own. Whichever of the two finishes second selects
 * the first room. The shared devShieldList drives both grids: the shielded grid shows it, and the
 * room grid is refreshed with the selected room's devices together with it. Commit does nothing
 * until the shield list has loaded.
 */
package com.belnovio.smarthome.module.set.system.member.permission.device

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.module.set.character.quickdev.RoomNameAdapter
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.permission.PermissionApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_device_permission.*
import org.norvezo.kdroid.kandy.etc.toast

/**
 * 设备权限设置页面
 */
class DevPermissionActivity : BaseActivity() {

    private val roomNameAdapter = RoomNameAdapter(arrayListOf())       // 房间名称的列表
    var roomList = arrayListOf<RoomListResult.RoomListBean>()          // 房间名称的列表

    private val addDevAdapter = AddedShielDevAdapter(arrayListOf())    // 已屏蔽设备的列表展示
    private val notAddDevAdapter = NotShieldDevAdapter(arrayListOf(), arrayListOf()) // 未屏蔽设备列表展示
    /**
     * Filled in place by the initial load and shrunk in place by removals, but replaced outright
     * by the list the not-shielded grid emits.
     */
    var devShieldList = arrayListOf<DevListResult.DevListBean>()       // 已屏蔽的设备列表
    var devList = arrayListOf<DevListResult.DevListBean>()             // 家庭中全部设备列表
    var roomDevList = arrayListOf<DevListResult.DevListBean>()         // 房间下的设备列表
    /**
     * Set only after the shield and device lists are merged; it gates commit and decides which
     * response selects the first room.
     */
    private var shieldLoaded = false                                   // 屏蔽设备列表是否已加载


    /**
     * The extra must be present and of this type, so the screen has to be opened through start
     * below; otherwise the cast throws on first use.
     */
    val member by lazy {
        intent.getSerializableExtra(KEY_MEMBER) as MemberResult.AuthListBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_permission)
        initliza()
    }

    private fun initliza() {
        initList()
        initData()
        vCommit.setOnClickListener {
            // Without this check, an early tap would upload an empty list and overwrite the
            // member's existing shields.
            if (!shieldLoaded) return@setOnClickListener
            val list = arrayListOf<String>()
            devShieldList.forEach {
                list.add(it.dev_id)
            }
            // Sends every shielded id at once; the screen closes only on success, so after a
            // failure the user can tap again.
            PermissionApi.upDevShielList(member.union_id, list)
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
        vRoomNameList.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = roomNameAdapter
        }
        roomNameAdapter.clickItem()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The emitted value is used as an index into roomList; the room's devices go
                    // into a fresh list, e.g. devices in rooms 1, 1 and 2 with room 1 clicked
                    // gives two devices.
                    val room = roomList[it]
                    roomDevList = arrayListOf<DevListResult.DevListBean>().apply {
                        addAll(devList.filter { room.room_id == it.room_id })
                    }

                    notAddDevAdapter.refreshList(roomDevList, devShieldList)
                }

        vDevList.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = notAddDevAdapter
        }

        addDevAdapter.clickItem()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Removal goes by equality with the tapped bean; the room grid is then redrawn
                    // against the smaller list.
                    devShieldList.remove(it)
                    notAddDevAdapter.refreshList(roomDevList, devShieldList)
                }
        notAddDevAdapter.clickItem()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The not-shielded grid emits a whole list, which becomes the new shared list
                    // before the shielded grid is redrawn from it.
                    devShieldList = it
                    addDevAdapter.refreshList(devShieldList)

                }

        vAddedList.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = addDevAdapter
        }
    }

    private fun initData() {
        // zip emits once both requests have answered; the merge function runs off the main thread
        // and sets devList and devShieldList there.
        Observable
        // 返回全部的屏蔽设备
                .zip(PermissionApi.getShielList(member.union_id),
                        // 返回全部设备list
                        DevListApi.getOriginalDevList().map { it.dev_list },
                        BiFunction<ShieldInfo, ArrayList<DevListResult.DevListBean>, ArrayList<DevListResult.DevListBean>> { shieldInfo, devList ->
                            this.devList = devList
                            // 取出全部的屏蔽设备
                            devShieldList.addAll(devList.filter {
                                // Matching is by dev_id, so a shielded id with no device in the
                                // home list never shows up, e.g. ids A and X with devices A and B
                                // yields only A.
                                shieldInfo.dev_list.contains(it.dev_id)
                            })
                            devShieldList
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    addDevAdapter.refreshList(devShieldList)
                    shieldLoaded = true
                    // If the rooms have not been laid out yet, this finds no child and selects
                    // nothing; the room response then selects it instead.
                    clickRoomNameFirstItem()
                }, {
                    toast("加载失败")
                })

        RoomApi.getOriginalRoomList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    roomList = result.room_list
                    roomNameAdapter.refreshList(roomList)
                    // If the rooms arrive first, the selection waits for the shield response, so
                    // the room grid is never filled before the shielded list is known.
                    if (shieldLoaded) {
                        clickRoomNameFirstItem()
                    }
                }, {
                    toast("加载失败")
                })

    }

    private fun clickRoomNameFirstItem() {
        // Posting waits for layout so child 0 exists; rooms load in a separate request, so if none
        // are laid out yet no room is selected here and the room response selects it later.
        vRoomNameList.post {
            val firstChlid = vRoomNameList.getChildAt(0)
            if (firstChlid != null) {
                val childViewHolder = vRoomNameList.getChildViewHolder(firstChlid)
                (childViewHolder as RoomNameAdapter.RoomNameViewHolder).clickFirstItem()
            }

        }
    }

    companion object {
        const val KEY_MEMBER = "key_member"
        /**
         * The member is passed as an intent extra, which is where the lazy member property reads
         * it.
         */
        fun start(context: Context, member: MemberResult.AuthListBean) {
            DevPermissionActivity::class.start(context) {
                putExtra(KEY_MEMBER, member)
            }
        }
    }
}
