/*
 * Shows the music devices of each local room in a three-column grid, one tab per room, and returns
 * the user's pick to the caller. initData zips the current cloud room, the local room list and the
 * music device list, then adds the rooms as tabs and fills the device store. The `music` getter
 * groups that store by room id. Each tab selection feeds that room's devices to the adapter
 * through setDevAdapter. A tap finishes with the tapped device, a long press opens
 * MusicSleepActivity, and the return button or back key finish with a true flag.
 */
package com.belnovio.smarthome.module.device.music

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.recyclerview.widget.GridLayoutManager

import cn.talrarix.sourdough.context.startForResult

import com.google.android.material.tabs.TabLayout
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.module.set.character.room.CloudRoom
import com.belnovio.smarthome.module.set.character.room.LocalRoom
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_device_manager.*

import rx_activity_result2.Result

/**
 * Lets the user pick a music device, grouped by room in tabs.
 */
class SwitchMusicActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * startForResult stores devId under CHOOSE_DEVID. onCreate reads it with `!!`, so launching
     * without this extra throws.
     */
    companion object {
        const val CHOOSE_DEVID = "choose_devId"
        const val CHOOSE_MUSIC = "choose_music"
        /**
         * DEVICE_NAME carries the flag given to setActivityResult: true from the return button or
         * back key, false after a tap.
         */
        const val DEVICE_NAME = "change_name"
        fun startForResult(activity: Activity, devId: String): Observable<Result<Activity>> =
            SwitchMusicActivity::class.startForResult(activity) {
                putExtra(CHOOSE_DEVID, devId)
            }
    }

    /**
     * Stays null until an item is tapped, and setActivityResult sends it whether or not it is set.
     */
    var device: LocalDevInfo? = null
    var deviceId: String? = null
    /**
     * Tabs are added in this list's order, so a tab's position is its index here.
     */
    private val allRoomList = ArrayList<LocalRoom>()
    private val devAllList = ArrayList<LocalDevInfo>()
    private val switchMusicAdapter = SwitchMusicAdapter(ArrayList())
    private var musicMap = mutableMapOf<String, MutableList<LocalDevInfo>>()
    // Rebuilt on every access: music devices grouped by room id
    private val music: MutableMap<String, MutableList<LocalDevInfo>>
        get() {
            // clear() runs first, so isEmpty() is always true and the grouping reruns on every
            // read. Example: A and B in room r1 and C in r2 give {r1:[A,B], r2:[C]}, with
            // devAllList order kept in each list.
            if (musicMap.apply { clear() }.isEmpty()) {
                val roomMap = mutableMapOf<String, MutableList<LocalDevInfo>>()
                devAllList.forEach {
                    val listLocalDevInfo =
                        roomMap.getOrPut(it.devListBean.room_id,
                                         { return@getOrPut mutableListOf<LocalDevInfo>() })
                    listLocalDevInfo.add(it)
                }
                musicMap.putAll(roomMap)
            }
            return musicMap
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_manager)
        deviceId = intent.getStringExtra(CHOOSE_DEVID)
        // The adapter compares each cell's dev_id with this id to decide whether to show the check
        // mark.
        switchMusicAdapter.setDeviceId(deviceId!!)
        initView()
        vReturn.setOnClickListener {
            setActivityResult(true)
        }
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        // This separate request also refills devAllList. Whichever of it and the zipped request in
        // initData arrives last sets the store. It adds no tabs and does not refresh the grid.
        DevListApi
            .getMusicList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                // Fills the list that the music getter groups.
                this.devAllList.clear()
                this.devAllList.addAll(it)
            }
        vRoomList.layoutManager = GridLayoutManager(vRoomList.context, 3)
        vRoomList.adapter = switchMusicAdapter
        vDevListTitle.setTitle(R.string.switch_music_title)
        // The listener is registered before initData adds tabs, so selecting a tab there already
        // reaches onTabSelected.
        devTab.addOnTabSelectedListener(this)

        initData()
        // A tap records the device and finishes with changeName false.
        switchMusicAdapter
            .chooseMusicListener()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                device = it
                setActivityResult(false)
            }
        switchMusicAdapter
            .longClickListener()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                // A long press only opens MusicSleepActivity with the device's id and type, and
                // this screen stays open.
                val devId: String = it.devListBean.dev_id
                val devType: String = it.devListBean.dev_type
                MusicSleepActivity.startActivity(this,devId,devType)
            }
    }

    private fun setDevAdapter(index: Int) {
        // Index comes from a tab position, which matches allRoomList as long as the tabs were
        // built from it.
        val room = allRoomList.get(index)
        val devList: MutableList<LocalDevInfo> = music[room.room_id] ?: mutableListOf()
        // The devices are copied so sorting leaves the grouped list untouched. A room with no
        // devices yields an empty list.
        val list = ArrayList<LocalDevInfo>()
        list.addAll(devList)
        if (list.size > 1) {
            // sortBy is stable, so types "b","a","b" become "a","b","b" with equal types kept in
            // their grouped order.
            list.sortBy { it.devListBean.dev_type }
        }
        switchMusicAdapter.refreshList(list)
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        // zip emits once all three sources have emitted. The local room list replaces
        // allRoomList, which tab positions index into.
        Observable
            .zip(
                CloudRoomCache.getCurrentCloudRoom(),
                RoomApi.getLocalRoomList(),
                DevListApi.getMusicList(),
                Function3 { cloudRoom: CloudRoom, localRooms: ArrayList<LocalRoom>, musicDevices: ArrayList<LocalDevInfo> ->
                    Pair(localRooms, musicDevices)
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                allRoomList.clear()
                allRoomList.addAll(it.first)
                devAllList.clear()
                devAllList.addAll(it.second)
                val muisicMap = music
                // While the TabLayout is empty this is -1, so no room matches it and no tab is
                // explicitly selected here.
                val selectedIndex = devTab.selectedTabPosition
                allRoomList.forEachIndexed { index, room ->
                    if (index == selectedIndex) {
                        devTab.addTab(devTab.newTab().setText(room.room_name), true)
                    } else
                        devTab.addTab(devTab.newTab().setText(room.room_name))
                }
                // This guards the -1 case when no rooms came back, so allRoomList is never indexed
                // with a negative position.
                if (devTab.selectedTabPosition >= 0) {
                    setDevAdapter(devTab.selectedTabPosition)
                }
            }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tab positions start at 0 and map straight onto allRoomList.
        setDevAdapter(tab!!.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onDestroy() {
        // The listener is removed before the base class tears down, so it cannot run against a
        // destroyed activity.
        this.devTab.removeOnTabSelectedListener(this)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back returns a result like the return button and does not just close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setActivityResult(true)
            return true
        }
        return super.onKeyDown(keyCode, event);
    }

    private fun setActivityResult(changeName: Boolean) {
        val intent = Intent()
        intent.putExtra(CHOOSE_MUSIC, device as Serializable?)
        intent.putExtra(DEVICE_NAME, changeName)
        // Result code 11 carries the device under CHOOSE_MUSIC, possibly null, and the flag under
        // DEVICE_NAME.
        this.setResult(11, intent)
        this.finish()
    }

}
