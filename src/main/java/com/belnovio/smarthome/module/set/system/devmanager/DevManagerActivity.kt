/*
 * Shows the home's devices in one tab per room and, depending on a launch-type extra, either hands
 * a picked device back to the caller or opens an editor for it. initData combines the room list
 * and device list, filters the devices by launch type, stores them in devAllList, groups them by
 * room_id, and rebuilds the tabs; selecting a tab feeds that room's devices to the grid adapter.
 * Picks arrive through ChooseDeviceObservable and edits through DeviceOprationListener. A "device"
 * notification triggers a reload. The update button reduces the devices to one per MAC, fetches
 * the OTA list, fills devOtaMap per wl_type and shows the update dialog when any version differs.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import cn.talrarix.sourdough.context.startForResult
import com.google.android.material.tabs.TabLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.device.DeviceOtaBean
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.device.OtaListResult
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.choose.ChooseDeviceObservable
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.character.room.CloudRoom
import com.belnovio.smarthome.module.set.character.room.LocalRoom
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_device_manager_new.*
import org.norvezo.kdroid.kandy.etc.toast
import rx_activity_result2.Result

class DevManagerActivity : BaseActivity() {

    /**
     * activityType 启动类型
     */
    private var activityType = 1

    /**
     * Starts empty; setDevAdapter replaces its contents through refreshList whenever a tab is
     * selected.
     */
    private val devManagerAdapter = DevManagerAdapter(arrayListOf())

    /**
     * 全部房间列表
     */
    private val allRoomList = arrayListOf<LocalRoom>()

    /**
     * 当前房间列表
     */
    private val currentRoomList = arrayListOf<LocalRoom>()

    /**
     * 所有设备
     */
    private val devAllList = arrayListOf<LocalDevInfo>()

    /**
     * One map object reused on every reload: getDevMap clears and refills it, so devMapList ends
     * up pointing at this same instance.
     */
    private var devMap: MutableMap<String, List<LocalDevInfo>>? = mutableMapOf()
    /**
     * initData assigns this before adding tabs, because adding tabs can fire onTabSelected, which
     * reads it through setDevAdapter with a non-null assertion.
     */
    var devMapList: MutableMap<String, List<LocalDevInfo>>? = null
    /**
     * Kept so onDestroy can dispose the subscription explicitly.
     */
    var chooseDevDisposable: Disposable? = null
    var devOprationDisposable: Disposable? = null
    /**
     * Filled by selectDevice with one device per MAC and read by filterOtaDevice.
     */
    private val mDeviceAll: ArrayList<LocalDevInfo> = arrayListOf()
    /**
     * Ota设备数据集合
     */
    private val devOtaMap: HashMap<String, ArrayList<DeviceOtaBean>> = hashMapOf()

    /**
     * groupBy keeps devAllList order inside each room. For example, A(r1), B(r2), C(r1) gives
     * {r1:[A,C], r2:[B]}. Rooms without devices get no key.
     */
    private fun getDevMap(): MutableMap<String, List<LocalDevInfo>>? {
        devMap?.clear()
        devMap?.putAll(devAllList.groupBy { it.devListBean.room_id })
        return devMap
    }


    companion object {

        /**
         *  启动类型**/
        const val ACTIVITY_TYPE_DEVMANAGER = 1
        const val ACTIVITY_TYPE_CHOOSE_DEV = 2
        const val ACTIVITY_TYPE = "activity_type"

        /**
         * startForResult参数*/
        const val INTENT_DEVICE = "intent_device"

        /**
         *startForResult 回传值
         * */
        const val RESULT_CODE_CHOOSE_DEV = 51

        /**
         * The returned Observable delivers the activity result. In choose mode, that result
         * carries RESULT_CODE_CHOOSE_DEV and the device under INTENT_DEVICE.
         */
        fun startForResult(context: Activity, activityType: Int): Observable<Result<Activity>> = DevManagerActivity::class.startForResult(context) {
            putExtra(ACTIVITY_TYPE, activityType)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_manager_new)
        // A missing extra falls back to device-manager mode.
        activityType = intent.getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_DEVMANAGER)
        initialize()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen returns to the front, so changes made in screens opened
        // from here show up. On first start, the load runs from both onCreate and here.
        initData()
    }

    private fun initialize() {
        when (activityType) {
            ACTIVITY_TYPE_CHOOSE_DEV -> vTitle.text = this.resources.getString(R.string.person_set_two_title_device_list)
            else -> vTitle.text = this.resources.getString(R.string.person_set_two_title_device_manager)
        }
        vReturn.setOnClickListener { finish() }
        update_ota.setOnClickListener {
            // With no devices loaded, the OTA request is skipped and only the toast is shown.
            if (devAllList.isEmpty()) {
                toast(getString(R.string.no_device_update), Toast.LENGTH_SHORT)
            } else {
                selectDevice()
            }
        }
        devTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position equals the room's index in allRoomList, since initData adds one
                // tab per room in list order.
                setDevAdapter(tab!!.position)
            }
        })
        // Device grid with three columns.
        vRoomList.layoutManager = GridLayoutManager(vRoomList.context, 3)
        vRoomList.adapter = devManagerAdapter
        chooseDevDisposable = ChooseDeviceObservable.chooseDevListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .onTerminateDetach()
                .subscribe {
                    // Choose mode ends the screen with the picked device. Any other mode opens the
                    // editor instead.
                    when (activityType) {
                        ACTIVITY_TYPE_CHOOSE_DEV -> {
                            val resultIntent = Intent()
                            resultIntent.putExtra(INTENT_DEVICE, it)
                            setResult(RESULT_CODE_CHOOSE_DEV, resultIntent)
                            finish()
                        }
                        else -> {
                            // Collects every loaded device sharing the picked MAC, so the editor
                            // receives them all together.
                            val devList = arrayListOf<LocalDevInfo>()
                            devList.addAll(devAllList.filter { item ->
                                item.devListBean.mac == it.devListBean.mac
                            })
                            // Finds the picked dev_id inside that group. For example, three
                            // entries share a MAC and the second is picked, giving index 1. If no
                            // dev_id matches, the index stays 0.
                            var index = 0
                            devList.forEachIndexed { i, localDevInfo ->
                                if (localDevInfo.devListBean.dev_id == it.devListBean.dev_id) {
                                    index = i
                                }
                            }
                            if (devList.isNotEmpty()) {
                                DevModifyActivity.start(this, devList, index).subscribe()
                            }

                        }
                    }
                }
        devOprationDisposable = DeviceOprationListener.editDevObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .onTerminateDetach()
                .subscribe {
                    // Replaces edited devices by dev_id and appends the edited versions at the
                    // end. For example, [a,b,c] edited with [b'] becomes [a,c,b']. Tabs and the
                    // adapter are not rebuilt here.
                    val editedIds = it.map { item ->
                        item.devListBean.dev_id
                    }.toSet()
                    val mergedList = devAllList.filter { item ->
                        item.devListBean.dev_id !in editedIds
                    }.toMutableList()
                    mergedList.addAll(it)
                    devAllList.clear()
                    devAllList.addAll(mergedList)
                }
        // Failed notifications are ignored. Only type "device" updates the cached gateway data
        // version and reloads the lists.
        NotifyApi.notify_2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { notifyPair ->
                    if (notifyPair.e != null) return@subscribe
                    notifyPair.data?.let { data ->
                        if (data.type == "device") {
                            //设备
                            val gatewayInfo = UserHomeCache.gatewayInfo
                            gatewayInfo?.run {
                                // Copies the notified version into the cached gateway info before
                                // it is written back to UserHomeCache.
                                data_ver.dev_ver = data.ver

                            }
                            UserHomeCache.gatewayInfo = gatewayInfo
                            initData()
                        }
                    }
                }
    }

    private fun initData() {
        val currentRoomObs = CloudRoomCache.getCurrentCloudRoom()
        val roomListObs = RoomApi.getLocalRoomList()
        val originDevListObs = DevListApi.getOriginalLocalDevList()
        // zip waits for one item from each of the three sources. The current room value is
        // discarded, but its emission is still required before anything is shown.
        Observable.zip(currentRoomObs, roomListObs, originDevListObs, Function3< CloudRoom, ArrayList<LocalRoom>, ArrayList<LocalDevInfo>, Pair<ArrayList<LocalRoom>, List<LocalDevInfo>>> { _, roomList, originDevList ->
            val devs = when (activityType) {
                ACTIVITY_TYPE_CHOOSE_DEV -> {
                    // Choose mode drops both music device types and keeps only devices whose
                    // is_hide is "0".
                    originDevList.filter {
                        it.devListBean.dev_type != DeviceEnum.MUSIC.id && it.devListBean.dev_type != DeviceEnum.AI_MUSIC.id && it.devListBean.is_hide == "0"
                    }
                }
                else -> {
                    // Manager mode drops only the AI_SUPER type.
                    originDevList.filter {
                        it.devListBean.dev_type != DeviceEnum.AI_SUPER.id
                    }
                }
            }
            Pair(roomList, devs)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    allRoomList.clear()
                    allRoomList.addAll(it.first)
                    devAllList.clear()
                    devAllList.addAll(it.second)
                    // Read before the tabs are removed, so the same tab position is selected again
                    // after the rebuild. Before the first build no tab is selected (-1), and the first
                    // room is shown.
                    val selectIndex = if (devTab.selectedTabPosition in allRoomList.indices) devTab.selectedTabPosition else 0
                    devMapList = getDevMap()
                    devTab.removeAllTabs()
                    allRoomList.forEachIndexed { index, localRoom ->
                        if (localRoom != null) {
                            if (index == selectIndex) {
                                devTab.addTab(devTab.newTab().setText(localRoom.room_name), true)
                            } else {
                                devTab.addTab(devTab.newTab().setText(localRoom.room_name))
                            }
                        }
                    }
                    // Guards the index lookup in setDevAdapter when there are no rooms.
                    if (allRoomList.isNotEmpty()) setDevAdapter(selectIndex)

                }

    }

    /**
     * index must be a valid position in allRoomList. A room with no devices shows an empty grid.
     */
    fun setDevAdapter(index: Int) {
        val room = allRoomList[index]
        val devList = arrayListOf<LocalDevInfo>()
        devMapList!![room.room_id]?.let {
            devList.addAll(it)
        }
        // sortBy is stable, so devices of the same dev_type keep their loaded order.
        if (devList.size > 1) devList.sortBy {
            it.devListBean.dev_type
        }
        devManagerAdapter.refreshList(devList)
    }

    /**
     * 升级设备
     */
    private fun selectDevice() {
        // mDeviceAll keeps one entry per MAC, taken afresh from the current devices on each click.
        Observable.create<Boolean> {
            // Runs on the io thread. The first device seen for each MAC wins; for example, MACs
            // m1, m2, m1 keep the first two entries.
            mDeviceAll.clear()
            devAllList.forEach {
                if (checkDeviceMacRepeat(it)) { //如果第一列表中有已有重复
                } else {//没有重复则加入列表
                    mDeviceAll.add(it)
                }
            }
            it.onNext(true)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The OTA list is requested only after deduplication has finished, on the main
                    // thread.
                    getotaLise()
                })
    }

    /**
     * Linear scan of the devices kept so far, so deduplication grows quadratically with the device
     * count.
     */
    private fun checkDeviceMacRepeat(device: LocalDevInfo): Boolean {
        mDeviceAll.forEach {
            if (it.devListBean.mac == device.devListBean.mac) return true
        }
        return false
    }
    /**
     * 获取ota文件
     */
    private fun getotaLise() {
        // An empty dev_list means nothing can be updated. Request errors show their message as a
        // toast when one exists.
        DevListApi.getOtaListApi().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.dev_list.isEmpty()) {
                        toast(getString(R.string.no_device_update), Toast.LENGTH_SHORT)
                    } else {
                        getUpdateDevice(it)
                    }
                }, { e ->
                    e.message?.let { toast(it, Toast.LENGTH_SHORT) }
                })
    }

    /**
     * showDialog
     */
    private fun showDialog() {
        // The dialog reads devOtaMap exactly as filterOtaDevice left it.
        showUpdateDialog(devOtaMap)
    }

    private fun getUpdateDevice(otaList: OtaListResult) {
        // The matching runs on the io thread. true opens the dialog; false shows the no-update
        // toast.
        Observable.create<Boolean> { emitter ->
            emitter.onNext(filterOtaDevice(otaList))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    if (it) {
                        showDialog()
                    } else {
                        toast(getString(R.string.no_device_update), Toast.LENGTH_SHORT)
                    }
                }

    }

    /**
     * Returns true if at least one deduplicated device has an entry added for update.
     */
    private fun filterOtaDevice(otaList: OtaListResult): Boolean {
        // Creates a fresh list for every wl_type in the OTA list, so the lookup with a non-null
        // assertion below always finds one.
        for (item in otaList.dev_list) {
            val itemList: ArrayList<DeviceOtaBean> = arrayListOf()
            devOtaMap[item.wl_type] = itemList
        }
        var filterState = false
        for (device in mDeviceAll) {
            for (ota in otaList.dev_list) {
                if (device.devListBean.wl_type == ota.wl_type) {
                    // Only inequality decides, not ordering. For example, a device of type X at
                    // 1.0 against OTA X at 1.2 gives a bean with ota_ver 1.0 and new_ver 1.2,
                    // while equal versions are skipped.
                    if (device.devListBean.ota_ver != ota.ota_ver) {
                        val deviceOtaBean = DeviceOtaBean()
                        deviceOtaBean.mac = device.devListBean.mac
                        deviceOtaBean.wl_type = device.devListBean.wl_type
                        deviceOtaBean.ota_ver = device.devListBean.ota_ver
                        deviceOtaBean.new_ver = ota.ota_ver
                        deviceOtaBean.wl_name = ota.wl_name
                        devOtaMap[ota.wl_type]!!.add(deviceOtaBean)
                        filterState = true
                    }
                }
            }
        }
        return filterState
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes both listener subscriptions when the activity is destroyed.
        devOprationDisposable?.dispose()
        chooseDevDisposable?.dispose()
    }
}
