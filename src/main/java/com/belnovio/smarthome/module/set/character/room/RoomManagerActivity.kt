/*
 * Lets the user assign local rooms to towers and sync that assignment with the cloud. initData
 * loads the cached cloud room data, whose floor_info fills the tower strip, and the local room
 * list, which fills the room list. Picking a tower sets currentTower and redraws the rooms.
 * Checking or unchecking a room writes its floorName into both the local room and the cached cloud
 * object's room_info. A popup on vCloud uploads the cached object as JSON, or downloads one,
 * stores it in the cache and reloads through initData.
 */
package com.belnovio.smarthome.module.set.character.room

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.MyPopupMenu
import com.belnovio.smarthome.bean.room.ChoseRoom
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.norvezo.kdroid.kandy.etc.toast

class RoomManagerActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            RoomManagerActivity::class.start(context)
        }
    }

    /**
     * Empty until a tower list arrives; it is the floorName stamped onto rooms the user checks.
     */
    var currentTower: String = ""
    private var towerList: ArrayList<String> = ArrayList()
    /**
     * Replaced by each getLocalRoomList result; positions reported by roomManagerAdapter index
     * into it.
     */
    var localRoomList: ArrayList<LocalRoom> = ArrayList()

    /**
     * Built on first access, which is the vUploading lookup in initliza, so the menu exists before
     * any click.
     */
    private val popupMenu by lazy {
        MyPopupMenu.create()
                .setContentView(this, R.layout.popmenu_room_cloud)
                .setFocusAndOutsideEnable(true)
                .apply()
    }
    private val vUploading by lazy {
        popupMenu.findViewById<PopMenuItem>(R.id.vUploading)
    }
    private val vDownload by lazy {
        popupMenu.findViewById<PopMenuItem>(R.id.vDownload)
    }
    private val towerListAdapter by lazy { TowerListAdapter(ArrayList()) }

    private val roomManagerAdapter by lazy { RoomManagerAdapter(ArrayList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_room)
        initliza()
    }

    @SuppressLint("CheckResult")
    private fun initliza() {
        // Runs before initData so the adapters and their observable subscriptions are in place
        // before initData's results reach them.
        initRoomList()
        initData()
        vUploading.setOnClickListener {
            popupMenu.dismiss()
            // The cached cloud object is serialized and sent; the success toast shows only for an
            // emitted response, and errors are only printed.
            CloudRoomCache.getCurrentCloudRoom()
                    .flatMap { RoomApi.uplodRoomPersonSet(it.toJson()) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        toast(resources.getString(R.string.person_set_two_title_room_individuality_uploading_success))
                    }
                    .subscribe({}, { it.printStackTrace() })
        }

        vDownload.setOnClickListener {
            popupMenu.dismiss()
            RoomApi.downRoomPersonSet()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Empty content counts as a failed download. Otherwise the parsed object
                        // replaces the cache, and initData re-reads it and re-fetches the local
                        // rooms.
                        if (!TextUtils.isEmpty(it.content)) {
                            val room: CloudRoom = it.content.fromJson()
                            CloudRoomCache.setCurrentCloud(room)
                            initData()
                            toast(resources.getString(R.string.person_set_two_title_room_individuality_down_success))
                        } else
                            toast(resources.getString(R.string.person_set_two_title_room_individuality_down_fail))
                    }, {
                        toast(resources.getString(R.string.person_set_two_title_room_individuality_down_fail))
                    })
        }
        findViewById<ImageView>(R.id.vCloud).setOnClickListener {
           showPop()
        }
    }

    @SuppressLint("CheckResult")
    private fun initRoomList() {
        val vTowerList = findViewById<RecyclerView>(R.id.vTowerList)
        vTowerList.adapter = towerListAdapter
        vTowerList.layoutManager = LinearLayoutManager(vTowerList.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        val vRoomList = findViewById<RecyclerView>(R.id.vRoomList)
        vRoomList.adapter = roomManagerAdapter
        vRoomList.layoutManager = LinearLayoutManager(vRoomList.context)
        // Exactly one tower is selected automatically. With two or more, currentTower keeps its
        // value until the user taps one.
        towerListAdapter.towerListChangeObservable.subscribe {
            towerList = it
            if (it.size == 1) {
                currentTower = it[0]
                roomManagerAdapter.currentTower = currentTower
                roomManagerAdapter.refreshList(localRoomList)
            }
        }
        towerListAdapter.seletedObservable.subscribe {
            // The emitted value is an index into the towerList last set here or by initData.
            currentTower = towerList[it]
            roomManagerAdapter.currentTower = currentTower
            roomManagerAdapter.refreshList(localRoomList)
        }
        roomManagerAdapter.getChooseObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { choseRoom: ChoseRoom ->
                    CloudRoomCache.getCurrentCloudRoom()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {
                                // choseRoom.position must match localRoomList as last handed to
                                // roomManagerAdapter, or a different room is edited.
                                val room = localRoomList[choseRoom.position]
                                if (choseRoom.isChose) {
                                    room.floorName = currentTower
                                } else
                                    room.floorName = ""
                                // A room with no room_info entry gets a new RoomInfoBean from its
                                // room_id, isDefault and currentTower. An existing entry only has
                                // floorName changed: currentTower when checked, empty when
                                // cleared.
                                if (it.room_info[room.room_id] == null) //默认的
                                    it.room_info[room.room_id] = RoomInfoBean(room.room_id, room.isDefault, currentTower)
                                else {
                                    if (choseRoom.isChose) {
                                        it.room_info[room.room_id]!!.floorName = currentTower //原来有数据直接修改楼层
                                    } else {
                                        it.room_info[room.room_id]!!.floorName = ""
                                    }
                                }
                                // Writes the mutated object back, so a later upload sends these
                                // choices.
                                CloudRoomCache.setCurrentCloud(it)
                            }
                            .subscribe()
                }
                .subscribe()
    }

    @SuppressLint("CheckResult")
    fun initData() {
        CloudRoomCache.getCurrentCloudRoom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // With null or empty floor_info, currentTower stays as it was.
                    if (it.floor_info != null && it.floor_info.size > 0) {
                        currentTower = it.floor_info[0]
                        roomManagerAdapter.currentTower = currentTower
                        roomManagerAdapter.refreshList(localRoomList)
                    }
                    towerList = it.floor_info
                    towerListAdapter.refreshList(it.floor_info)
                }
        RoomApi.getLocalRoomList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    localRoomList = it
                    roomManagerAdapter.refreshList(it)
                }
    }

    private fun showPop(){
        // Drops the menu below the cloud icon with a 0 horizontal and 3 vertical offset.
        popupMenu.showAsDropDown(findViewById<ImageView>(R.id.vCloud),0,3)
    }
}
