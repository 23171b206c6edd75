/*
 * Lets the user choose which devices appear under quick control. A horizontal row of room names
 * drives a three-column grid of that room's devices, and a second three-column grid shows the
 * chosen devices as read from QuickDeviceCache. initData loads devices, rooms and the cached
 * choice together, stores devList and roomList, prunes the cache and selects the first room. A
 * cloud popup either uploads the cached device ids as JSON or downloads an id list, rebuilds the
 * cache from devList and reloads everything.
 */
package com.belnovio.smarthome.module.set.character.quickdev

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.loadClickItem
import com.belnovio.smarthome.base.view.MyPopupMenu
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.QuickDeviceCache
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import com.belnovio.smarthome.socketapi.user.UserApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

class QuickDeviceActivity : BaseActivity() {

    private val roomNameAdapter = RoomNameAdapter(ArrayList())
    private var roomList = ArrayList<RoomListResult.RoomListBean>()
    private val notAddDevAdapter = NotAddQuickDevAdapter(ArrayList())
    private val addDevAdapter = AddQuickDevAdapter(ArrayList())
    /**
     * Full device list from the last initData; room filtering and downloads both select from it,
     * so they find nothing until initData has delivered.
     */
    var devList = ArrayList<LocalDevInfo>()
    /**
     * Devices of the selected room, rebuilt on each room click.
     */
    private var roomDevList = ArrayList<LocalDevInfo>()

    /**
     * Built on first use; its two items are looked up from this popup's content view.
     */
    private val popupMenu: MyPopupMenu by lazy {
        MyPopupMenu.create()
            .setContentView(this, R.layout.popmenu_room_cloud)
            .setFocusAndOutsideEnable(true)
            .apply()
    }

    private val vUploading: PopMenuItem by lazy { popupMenu.findViewById<PopMenuItem>(R.id.vUploading) }
    private val vDownload: PopMenuItem by lazy { popupMenu.findViewById<PopMenuItem>(R.id.vDownload) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_dev_set)
        initliza()
    }

    /**
     * initList attaches adapters and click subscriptions first, so the data and first-room
     * selection from initData land on ready lists.
     */
    private fun initliza() {
        initList()
        initData()
        initCloud()
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.vRoomNameList).apply {
            layoutManager = LinearLayoutManager(context).also { it.orientation = LinearLayoutManager.HORIZONTAL }
            adapter = roomNameAdapter
            roomNameAdapter.clickItem().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { index ->
                    val bean = roomList[index]
                    // index is the clicked position in roomList; for room_id 5 and devices in
                    // rooms 5, 7, 5 the first and third device remain.
                    roomDevList = ArrayList(devList.filter {
                        bean.room_id == it.devListBean.room_id
                    })
                    notAddDevAdapter.refreshList(roomDevList)
                }
        }
        findViewById<RecyclerView>(R.id.vDevList).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = notAddDevAdapter
                .apply {
                    // Choosing a device reloads the added grid from the cache.
                    clickItem().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { refreshCacheQuickDev() }
                }
        }
        // Tapping an added device redraws the room grid so its items reflect the change.
        addDevAdapter.clickItem().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { notAddDevAdapter.notifyDataSetChanged() }
        findViewById<RecyclerView>(R.id.vAddedList).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = addDevAdapter
        }
    }

    fun initData() {
        Observable.zip(
            DevListApi.getQuickControllDevList(),
            RoomApi.getOriginalRoomList(),
            QuickDeviceCache.getCurrentList(),
            Function3<ArrayList<LocalDevInfo>, RoomListResult, ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> { allDevList, roomResult, cacheList ->
                val list = ArrayList<LocalDevInfo>()
                // zip waits for one item from each source. For cached ids A and C and current ids
                // A and B the result is just A, in cache order.
                list.run {
                    // keep only cached devices that still exist in the device list
                    addAll(cacheList.filter { info ->
                        allDevList.map { it.devListBean.dev_id }.contains(info.devListBean.dev_id)
                    })
                    devList.run {
                        // The fields are replaced inside the zip function, before doOnNext runs on
                        // the main thread, so the room click handler sees the new lists.
                        devList = allDevList
                    }
                    roomList.run {
                        roomList = roomResult.room_list
                    }
                }
                list
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { list ->
                QuickDeviceCache.setCurrentList(list)
                refreshCacheQuickDev()
                roomNameAdapter.refreshList(roomList)
                // Once room names are loaded, position 0 is selected so the room grid is filled.
                findViewById<RecyclerView>(R.id.vRoomNameList)
                    .loadClickItem<RoomNameAdapter.RoomNameViewHolder>(0) { clickFirstItem() }
            }
            .subscribe({}, { it.message?.let { msg -> toast(msg) } })
    }

    private fun initCloud() {
        vUploading.setOnClickListener {
            popupMenu.dismiss()
            QuickDeviceCache.getCurrentList()
                .flatMap {
                    // Only ids are uploaded, as a JSON array of strings.
                    val ids = it.map { it.devListBean.dev_id }
                    UserApi.UpPersonSet.uplodingQuickDev(ids.toJson())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    toast(getString(R.string.person_set_two_title_room_individuality_uploading_success))
                }
                .subscribe({}, { it.message?.let { msg -> toast(msg) } })
        }
        vDownload.setOnClickListener {
            popupMenu.dismiss()
            UserApi.DownPersonSet.downDev()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty reply is reported as a failed download.
                    if (it.content.isNotEmpty()) {
                        val list = fromJson(ArrayList<String>()::class, it.content)
                        val quickDevs = ArrayList<LocalDevInfo>()
                        // The result keeps devList order and drops ids unknown to devList; before
                        // initData has delivered, devList is empty and so the cache is cleared.
                        quickDevs.addAll(devList.filter { list.contains(it.devListBean.dev_id) })
                        QuickDeviceCache.setCurrentList(quickDevs)
                        // Reloading re-fetches devices and rooms and redraws both grids from the
                        // new cache.
                        initData()
                        toast(getString(R.string.person_set_two_title_room_individuality_down_success))
                    } else {
                        toast(getString(R.string.person_set_two_title_room_individuality_down_fail))
                    }
                }, {
                    toast(getString(R.string.person_set_two_title_room_individuality_down_fail))
                })
        }
        findViewById<ImageView>(R.id.vCloud).setOnClickListener { showPop() }
    }

    private fun refreshCacheQuickDev() {
        QuickDeviceCache.getCurrentList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { addDevAdapter.refreshList(it) }
    }

    private fun showPop() {
        // Opens the popup under the cloud icon, offset 3 pixels downward.
        popupMenu.showAsDropDown(findViewById(R.id.vCloud), 0, 3)
    }
}
