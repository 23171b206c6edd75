/*
 * Shows the devices of one selected room as a three-column grid, lists that room's air
 * conditioners in a separate vertical list, and fills five environment tiles from the room's
 * sensor devices. initData loads the default room and the controllable devices, groups the devices
 * by room id into sortDeviceList, and then pushes the current room's group into both adapters.
 * Socket notifications either rerun initData or update single items in place. A hidden child
 * RoomFragment is shown to pick a room, and its choice switches the displayed group without a
 * reload. A sort mode lets the user drag grid items, copies the new order back into sortDeviceList
 * and, when sort mode ends, writes the order and a rebuilt device list into UserHomeCache.
 */
package com.belnovio.smarthome.module.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.http.fromJson
import com.bulong.rudeness.RudenessScreenHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.MyPopupMenu
import com.belnovio.smarthome.base.view.VerticalImgTextView
import com.belnovio.smarthome.base.view.recycleview.RecyclerViewItemTouchHelper
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevListResult.DevListBean
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.notify.NotifyResult
import com.belnovio.smarthome.bean.room.RoomListResult.RoomListBean
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.module.device.adapter.DeviceAdapter
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.main.MainFragment
import com.belnovio.smarthome.module.room.RoomFragment
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.mode.environment.EnvironmentMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.music.YaMusic
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.notify.YaNotify
import com.belnovio.smarthome.socketapi.room.RoomApi
import com.belnovio.smarthome.socketapi.room.RoomDevCmdApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.norvezo.kdroid.kandy.etc.toast
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable

/**
 * @Description: 设备Frag
 */
class DeviceFragment : MainFragment() {
    /**
     * Holds one static emitter: each subscription to switchSnListener replaces
     * switchSnObservableEmitter, so anything emitted through it reaches only the most recent
     * subscriber.
     */
    companion object {
        @JvmStatic fun newInstance() = DeviceFragment()
        var switchSnObservableEmitter: ObservableEmitter<Boolean>? = null
        fun switchSnListener(): Observable<Boolean> {
            // The emitter is captured when a subscriber arrives, so it stays null until
            // onCreateView has subscribed.
            return Observable.create(ObservableOnSubscribe<Boolean> { switchSnObservableEmitter = it })
        }
    }

    /**
     * Room whose devices are shown; null until initData falls back to the default room or a room
     * is picked.
     */
    var currentRoom: RoomListBean? = null
    /**
     * Once refreshData sets this, nothing in this class resets it, so every later onResume reruns
     * refreshData.
     */
    var isRefresh = false
    private var titleLayout = false

    private val layoutResource = R.layout.fragment_device

    private val disposables = CompositeDisposable()

    /**
     * Reloads only when the fragment is attached and has a view, because initData binds results to
     * views; the child RoomFragment is refreshed either way.
     */
    override fun refreshData() {
        isRefresh = true
        if (isAdded && view != null) {
            initData(view!!)
        }
        roomFragment.refreshData()
    }

    override fun refreshBaseData() {}

    override fun getLayoutResource() = layoutResource

    private fun isVisibleLayoutTop(view: View, isVisible: Boolean) {
        val layout = view.findViewById<LinearLayout>(R.id.layoutTop)
        layout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Read once in initialize to show or hide layoutTop; changing it later has no effect until the
     * view is created again.
     */
    var layoutTopVisible = true

    /**
     * The room picker is added here as a hidden child, so the transactions in initialize only
     * toggle its visibility.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRoomFragment()
    }

    /**
     * Re-applies the density adaptation of RudenessScreenHelper after a configuration change,
     * passing 750f.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        RudenessScreenHelper.resetDensity(context, 750f)
    }

    /**
     * Wires all views and listeners in initialize, applies nVPlayerPlayRoomId through
     * selectNVPlayerPlayRoom, then subscribes to switchSnListener, which replaces the shared
     * companion emitter.
     */
    override fun onCreateView(view: View) {
        super.onCreateView(view)
        initialize(view)
        if (titleLayout) {
            val layout = view.findViewById<RelativeLayout>(R.id.deviceLayout)
            layout.visibility = View.GONE
        }

        this.selectNVPlayerPlayRoom(view)

        // 收到切换通知时清空设备列表
        disposables.add(switchSnListener().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                // Any emitted value, true or false, empties every list.
                override fun accept(t: Boolean?) {
                    clearList()
                }
            }))
    }

    /**
     * Reloads on each resume after the first refreshData call; before that isRefresh is false and
     * nothing reloads here.
     */
    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            refreshData()
        }
    }

    /**
     * Clearing disposables disposes this view's subscriptions, including the one that owns
     * switchSnObservableEmitter; the emitter is dropped only if it reports disposed, so an emitter
     * held by another live subscriber stays in place.
     */
    override fun onDestroyView() {
        disposables.clear()
        if (switchSnObservableEmitter?.isDisposed == true) {
            switchSnObservableEmitter = null
        }
        super.onDestroyView()
    }

    /**
     * Order matters: initDeviceList creates touchHelper before initSort's click handler
     * dereferences it with !!.
     */
    private fun initialize(view: View) {
        isVisibleLayoutTop(view, layoutTopVisible)
        // 初始化菜单
        initMenu(view)
        initBigDeviceList(view)
        initDeviceList(view)
        view.findViewById<LinearLayout>(R.id.vRoom)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getAnimFragmentTransition().show(roomFragment).commit()
                }
            })
        // 监听隐藏RoomFragment通知
        disposables.add(roomFragment.getCloseFragmentObservable()
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    getAnimFragmentTransition().hide(roomFragment).commit()
                }
            }))
        initAllOpenClose(view)
        initSort(view)
    }

    /**
     * Returns a fresh transaction on each call; the enter animation plays when roomFragment is
     * shown and the exit animation when it is hidden.
     */
    private fun getAnimFragmentTransition(): FragmentTransaction {
        return childFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.fragment_buttom_arise, R.anim.fragment_buttom_vanish)
    }

    /**
     * Created on first access, which is initRoomFragment in onCreate, so one instance serves every
     * view this fragment creates.
     */
    private val roomFragment by lazy { RoomFragment.newInstance() }
    private fun initRoomFragment() {
        childFragmentManager
            .beginTransaction()
            .add(R.id.vOpenRoomLayout, roomFragment)
            .hide(roomFragment)
            .commit()
    }


    /**
     * Vertical list bound to bigDevAdapter, which receives only the current room's air
     * conditioners.
     */
    @SuppressLint("CheckResult")
    private fun initBigDeviceList(view: View) {
        val bigDeviceRecycler = view.findViewById<RecyclerView>(R.id.vBigDeviceList)
        bigDeviceRecycler.adapter = bigDevAdapter
        bigDeviceRecycler.layoutManager = LinearLayoutManager(bigDeviceRecycler.context)
    }

    /**
     * Treated as the grid's item list: indices into it are passed to devAdapter.notifyItemChanged,
     * touchHelper reorders against it, and moveChange copies it back into sortDeviceList.
     */
    var roomDevList = ArrayList<LocalDevInfo>()
    var bigDevList = ArrayList<LocalDevInfo>()//当前房间空调设备
    /**
     * After a room switch this is the same list object as currentRoom's entry in sortDeviceList,
     * not a copy.
     */
    var roomDev = ArrayList<LocalDevInfo>()//当前房间设备

    /**
     * Loads in two stages: the default room decides currentRoom inside flatMap, then the device
     * list is grouped by room and shown. Each call makes new subscriptions that are not added to
     * disposables.
     */
    @SuppressLint("CheckResult")
    private fun initData(view: View) {
        RoomApi.getDefRoom()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(object : Function<RoomListBean, Observable<ArrayList<LocalDevInfo>>> {
                override fun apply(it: RoomListBean): Observable<ArrayList<LocalDevInfo>> {
                    // This nested subscription is not awaited: flatMap returns the device list
                    // request at once, so currentRoom is settled before the devices arrive only if
                    // the room list is delivered first.
                    RoomApi.getShieldRoomList()
                        .subscribe(object : io.reactivex.functions.Consumer<java.util.ArrayList<RoomListBean>> {
                            override fun accept(list: java.util.ArrayList<RoomListBean>?) {
                                if (currentRoom == null) {//当前房间为null时使用默认房间
                                    currentRoom = it
                                    val roomTitle = view.findViewById<TextView>(R.id.vRoomTitle)
                                    roomTitle.text = it.room_name
                                } else {//当前房间不为null
                                    // i counts matches of currentRoom in the list, and the matched
                                    // entry's name becomes the title, so a renamed room shows its
                                    // new name. Example: currentRoom r2 with list [r1, r3] leaves
                                    // i at 0, and the default room replaces it.
                                    var i = 0
                                    list!!.forEach {
                                        if (currentRoom!!.room_id == it.room_id) {//当前房间仍在房间列表中
                                            val roomTitle = view.findViewById<TextView>(R.id.vRoomTitle)
                                            roomTitle.text = it.room_name
                                            ++i
                                        }
                                    }
                                    if (i == 0) {
                                        currentRoom = it
                                        val roomTitle = view.findViewById<TextView>(R.id.vRoomTitle)
                                        roomTitle.text = it.room_name
                                    }
                                }
                            }
                        })
                    return DevListApi.getControllDevList()
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ArrayList<LocalDevInfo>> {
                override fun accept(list: java.util.ArrayList<LocalDevInfo>?) {
                    // allDevList is replaced by the newly loaded list object on every load.
                    allDevList = list!!
                    // Grouping happens inside this subscription, while the check below runs as
                    // soon as subscribe returns; it sees this load's grouping only when the list
                    // is delivered synchronously, and otherwise it sees the previous grouping.
                    RoomApi.getShieldRoomList()
                        .subscribe(object : io.reactivex.functions.Consumer<ArrayList<RoomListBean>> {
                            override fun accept(list: java.util.ArrayList<RoomListBean>?) {
                                //根据房间对设备分组
                                list!!.forEach {
                                    // Writes one entry per listed room; entries for rooms missing
                                    // from this list stay in the map from earlier loads. The cast
                                    // holds because filter builds an ArrayList.
                                    val room_id = it.room_id
                                    sortDeviceList[it.room_id] = allDevList.filter {
                                        it.devListBean.room_id == room_id
                                    } as ArrayList<LocalDevInfo>
                                }
                            }
                        })
                    // When the current room has no group, both adapters and the environment tiles
                    // keep what they showed before.
                    if (sortDeviceList != null && currentRoom != null) {
                        if (sortDeviceList.keys.contains(currentRoom!!.room_id)) {
                            roomDev = sortDeviceList[currentRoom!!.room_id]!!
                            // Air conditioners show in both the grid and the big list, since the
                            // grid receives the whole room group.
                            bigDevList = filterBigDevList(roomDev)
                            //刷新当前房间设备列表
                            devAdapter.refreshList(sortDeviceList[currentRoom!!.room_id]!!)
                            bigDevAdapter.refreshList(bigDevList)
                            refreshEnvironmentView(view)
                        }
                    }
                }
            })
    }

    var allDevList = ArrayList<LocalDevInfo>()
    var sortDeviceList = HashMap<String, ArrayList<LocalDevInfo>>()//按房间id分组的设备列表
    /**
     * Declared after roomDevList and bigDevList because property initializers run in order; each
     * adapter captures the initial list object, and later lists reach it through refreshList.
     */
    val devAdapter = DeviceAdapter(roomDevList)
    var bigDevAdapter = BigDeviceAdapter(bigDevList)//空调

    /**
     * Sets up the grid and dragging, then subscribes to five streams: state and protocol
     * notifications rerun initData, command results and online music updates redraw single items,
     * and room choices switch the shown group.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun initDeviceList(view: View) {
        //设置 recycleview
        val deviceRecycler = view.findViewById<RecyclerView>(R.id.vDeviceList)
        // Three columns; nested scrolling is off so the grid does not take part in its parent's
        // nested scrolling.
        deviceRecycler.layoutManager = GridLayoutManager(deviceRecycler.context, 3)
        deviceRecycler.adapter = devAdapter
        deviceRecycler.isNestedScrollingEnabled = false
        // The helper gets the same roomDevList object the adapter was built with.
        touchHelper = RecyclerViewItemTouchHelper(devAdapter, roomDevList)
        devAdapter.setRecyclerItemTouchHelper(touchHelper!!)
        //设置拖拽帮组
        ItemTouchHelper(touchHelper!!)
            .attachToRecyclerView(deviceRecycler)
        touchHelper!!.setMovePosition(object : RecyclerViewItemTouchHelper.MovePosition {
            // After a drag, currentRoom's group in sortDeviceList is overwritten with roomDevList
            // so that saveSort writes the new order. This requires currentRoom to be set and to
            // have a group, since both are dereferenced with !!.
            override fun moveChange() {
                sortDeviceList[currentRoom!!.room_id]?.clear()
                sortDeviceList[currentRoom!!.room_id]!!.addAll(roomDevList)
            }
        })
        //设置设备状态通知
        disposables.add(YaNotify.devStateNotify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Unit> {
                // Any device state notice reloads rooms and devices from the APIs.
                override fun accept(t: Unit?) {
                    initData(view)
                }
            }))

        //设置协议通知
        disposables.add(NotifyApi.notify_2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<IPair<NotifyResult>> {
                override fun accept(notify: IPair<NotifyResult>?) {
                    // Notifications whose e is set are ignored, as are types other than the four
                    // below.
                    if (notify!!.e != null) return
                    val notifyResult = notify.data
                    notifyResult?.apply {
                        when (type) {
                            "device" -> {
                                // Stores the notified version as the device data version before
                                // reloading; with no cached gateway info, null is assigned back
                                // and only the reload happens.
                                val gatewayInfo = UserHomeCache.gatewayInfo
                                gatewayInfo?.let { it.data_ver!!.dev_ver = ver }
                                UserHomeCache.gatewayInfo = gatewayInfo
                                initData(view)
                            }
                            "black" -> {
                                // Unlike the device and room cases, no version is stored; the
                                // cached value is nulled before the reload.
                                UserHomeCache.shieldList = null
                                initData(view)
                            }
                            "room" -> {
                                val gatewayInfo = UserHomeCache.gatewayInfo
                                // Same pattern as the device case, but ver goes into room_ver.
                                gatewayInfo?.let { it.data_ver!!.room_ver = ver }
                                UserHomeCache.gatewayInfo = gatewayInfo
                                initData(view)
                            }
                            "dev_timer" -> {
                                // Here too the cached value is nulled instead of storing a
                                // version.
                                UserHomeCache.localDev = null
                                initData(view)
                            }
                        }
                    }
                }
            }))
        // 根据全局cmd状态返回值刷新当前设备状态
        disposables.add(DevStateResApi.getCmdState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // When e is null and data is present, cmd is updated on every matching device in
                // allDevList, then matching items in both visible lists are updated and redrawn.
                // For an empty list, 0..(size - 1) is 0..-1, which runs no iteration.
                it.apply {
                    if (e == null) {
                        val data = it.data
                        if (data != null) {
                            allDevList.forEach {
                                if (it.devListBean.dev_id == data.dev_id) {
                                    it.cmd = data.state
                                }
                            }
                            for (i in 0..(roomDevList.size - 1)) {
                                var info = roomDevList[i]
                                if (info.devListBean.dev_id == data.dev_id) {
                                    info.cmd = data.state
                                    devAdapter.notifyItemChanged(i)
                                    // Room devices also refresh their environment tile;
                                    // setEnvironmentView changes nothing for types outside the
                                    // five sensor types.
                                    setEnvironmentView(view, info)
                                }
                            }
                            for (i in 0..(bigDevList.size - 1)) {
                                var info = bigDevList[i]
                                if (info.devListBean.dev_id == data.dev_id) {
                                    info.cmd = data.state
                                    bigDevAdapter.notifyItemChanged(i)
                                }
                            }
                        }
                    } else if (e != null) {
                        // When e is set, cmd stays unchanged; dev_id is parsed from e.data as a
                        // DeviceCmdResult, and matching items are only redrawn so they show their
                        // stored state again.
                        val result = fromJson(DeviceCmdResult::class, e!!.data)
                        for (i in 0..(roomDevList.size - 1)) {
                            if (roomDevList[i].devListBean.dev_id == result.dev_id) {
                                devAdapter.notifyItemChanged(i)
                            }
                        }
                        for (i in 0..(bigDevList.size - 1)) {
                            if (bigDevList[i].devListBean.dev_id == result.dev_id) {
                                bigDevAdapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
            })
        //设置在线音乐播放信息
        disposables.add(YaMusic.online()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Map<String, Any>> {
                // The map is keyed by dev_id; because of the break, only the first matching index
                // in each list is redrawn. A null map matches nothing.
                override fun accept(map: Map<String, Any>?) {
                    for (i in 0..roomDevList.size - 1) {
                        val updateDeviceState = map?.get(this@DeviceFragment.roomDevList[i].devListBean.dev_id)
                        if (updateDeviceState != null) {
                            // deviceRecycler.adapter is devAdapter, set above.
                            deviceRecycler.adapter!!.notifyItemChanged(i)
                            break
                        }
                    }
                    for (i in 0..bigDevList.size - 1) {
                        val updateDeviceState = map?.get(this@DeviceFragment.bigDevList[i].devListBean.dev_id)
                        if (updateDeviceState != null) {
                            bigDevAdapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
            }))

        //切换房间
        disposables.add(roomFragment.getChooseRoomObservable()
            .subscribe(object : io.reactivex.functions.Consumer<RoomListBean> {
                override fun accept(roomList: RoomListBean?) {
                    // Uses the grouping from the last initData without reloading; if the chosen
                    // room has no group, only the title changes and the lists keep the previous
                    // room's devices.
                    currentRoom = roomList!!
                    val roomTitle = view.findViewById<TextView>(R.id.vRoomTitle)
                    roomTitle.text = roomList.room_name
                    if (sortDeviceList != null && currentRoom != null) {
                        if (sortDeviceList.keys.contains(currentRoom!!.room_id)) {
                            roomDev = sortDeviceList[currentRoom!!.room_id]!!
                            bigDevList = filterBigDevList(roomDev)
                            //刷新当前房间设备列表
                            devAdapter.refreshList(sortDeviceList[currentRoom!!.room_id]!!)
                            bigDevAdapter.refreshList(bigDevList)
                            refreshEnvironmentView(view)
                        }
                    }
                }
            }))

    }

    /**
     * Returns a new list of the air conditioners in their original order; an empty input gives an
     * empty list. The cast holds because filter builds an ArrayList.
     */
    fun filterBigDevList(devList: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return devList.filter { it.devListBean.dev_type == DeviceEnum.AIR_CONDITIONER.id } as ArrayList<LocalDevInfo>
    }

    /**
     * Room to open on; the empty default means no preset, leaving currentRoom to initData.
     */
    var nVPlayerPlayRoomId: String = ""
    /**
     * Matches the preset id against roomFragment.roomList, so it has an effect only when that list
     * is already filled; with several matches the last one wins. Adapters and tiles change only if
     * sortDeviceList already holds a group for the room.
     */
    private fun selectNVPlayerPlayRoom(view: View) {
        //设置房间
        if (!TextUtils.isEmpty(nVPlayerPlayRoomId)) {
            val filter = roomFragment.roomList.filter { it.room_id == nVPlayerPlayRoomId }
            filter.forEach {
                currentRoom = it
                val roomTitle = view.findViewById<TextView>(R.id.vRoomTitle)
                roomTitle.text = it.room_name
                if (sortDeviceList != null && currentRoom != null) {
                    val filter = sortDeviceList.keys.filter { it == currentRoom!!.room_id }
                    if (filter != null && filter.count() > 0) {
                        roomDev = sortDeviceList[currentRoom!!.room_id]!!
                        bigDevList = filterBigDevList(roomDev)
                        //刷新当前房间设备列表
                        devAdapter.refreshList(sortDeviceList[currentRoom!!.room_id]!!)
                        bigDevAdapter.refreshList(bigDevList)
                        refreshEnvironmentView(view)
                    }
                }
            }
        }
    }

    /**
     * Created in initDeviceList; initSort's click handler dereferences it with !!.
     */
    private var touchHelper: RecyclerViewItemTouchHelper? = null


    /**
     * Resets all five tiles to the not-added text, then fills each tile from the first device of
     * its sensor type in roomDevList. Every caller here runs it after devAdapter.refreshList.
     */
    fun refreshEnvironmentView(view: View) {
        initEnvironmentNull(view)
        val temp = roomDevList.filter { it.devListBean.dev_type == DeviceEnum.TEMPERATURE.id }
        if (!temp.isEmpty()) {
            setEnvironmentView(view, temp.get(0))
        }
        val luminance = roomDevList.filter { it.devListBean.dev_type == DeviceEnum.LUMINANCE_TRANSDUCER.id }
        if (!luminance.isEmpty()) {
            setEnvironmentView(view, luminance.get(0))
        }
        val airQualityInspection = roomDevList.filter { it.devListBean.dev_type == DeviceEnum.AIR_QUALITY_INSPECTION.id }
        if (!airQualityInspection.isEmpty()) {
            setEnvironmentView(view, airQualityInspection.get(0))
        }
        val humidity = roomDevList.filter { it.devListBean.dev_type == DeviceEnum.HUMIDITY.id }
        if (!humidity.isEmpty()) {
            setEnvironmentView(view, humidity.get(0))
        }
        val methanal = roomDevList.filter { it.devListBean.dev_type == DeviceEnum.METHANAL.id }
        if (!methanal.isEmpty()) {
            setEnvironmentView(view, methanal.get(0))
        }

    }

    private fun initEnvironmentNull(view: View) {
        // getString needs an attached fragment, so a detached fragment leaves the tiles untouched.
        if (!isAdded) return
        view.findViewById<VerticalImgTextView>(R.id.vTemp).findViewById<TextView>(R.id.vBottomText).text = getString(R.string.not_added_string)
        view.findViewById<VerticalImgTextView>(R.id.vLight).findViewById<TextView>(R.id.vBottomText).text = getString(R.string.not_added_string)
        view.findViewById<VerticalImgTextView>(R.id.vPm).findViewById<TextView>(R.id.vBottomText).text = getString(R.string.not_added_string)
        view.findViewById<VerticalImgTextView>(R.id.vHumidity).findViewById<TextView>(R.id.vBottomText).text = getString(R.string.not_added_string)
        view.findViewById<VerticalImgTextView>(R.id.vMethanal).findViewById<TextView>(R.id.vBottomText).text = getString(R.string.not_added_string)
    }

    /**
     * Temperature shows the raw data with a degree sign, so data 26 becomes 26℃; the other four
     * tiles show levelText. Devices of any other type change nothing.
     */
    private fun setEnvironmentView(view: View, device: LocalDevInfo) {
        when (device.devListBean.dev_type) {
            DeviceEnum.TEMPERATURE.id -> {
                val mode = EnvironmentMode(device)
                view.findViewById<VerticalImgTextView>(R.id.vTemp).findViewById<TextView>(R.id.vBottomText).text = "${mode.data}℃"
            }
            DeviceEnum.LUMINANCE_TRANSDUCER.id -> {
                val mode = EnvironmentMode(device)
                view.findViewById<VerticalImgTextView>(R.id.vLight).findViewById<TextView>(R.id.vBottomText).text = mode.levelText
            }
            DeviceEnum.AIR_QUALITY_INSPECTION.id -> {
                val mode = EnvironmentMode(device)
                view.findViewById<VerticalImgTextView>(R.id.vPm).findViewById<TextView>(R.id.vBottomText).text = mode.levelText
            }
            DeviceEnum.HUMIDITY.id -> {
                val mode = EnvironmentMode(device)
                view.findViewById<VerticalImgTextView>(R.id.vHumidity).findViewById<TextView>(R.id.vBottomText).text = mode.levelText
            }
            DeviceEnum.METHANAL.id -> {
                val mode = EnvironmentMode(device)
                view.findViewById<VerticalImgTextView>(R.id.vMethanal).findViewById<TextView>(R.id.vBottomText).text = mode.levelText
            }
        }
    }

    /**
     * One listener serves both buttons: the clicked id picks the state, and the command covers
     * every device of the current room except music devices.
     */
    @SuppressLint("CheckResult")
    private fun initAllOpenClose(view: View) {
        // Looked up once while the view is set up, so activity must be attached at that point.
        val vibrator = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Vibration waits for the permission result, but the command below is sent at
                // once, whatever that result is.
                RxPermissions(this@DeviceFragment.activity!!)
                    .request(Manifest.permission.VIBRATE)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(t: Boolean?) {
                            if (t!!) {
                                vibrator.vibrate(1000)
                            }
                        }
                    })
                // Any other id would send an empty state; only layoutOpen and layoutClose are
                // given this listener.
                val state = when (v!!.id) {
                    R.id.layoutOpen -> "1"
                    R.id.layoutClose -> "0"
                    else -> ""
                }
                // Example: a room with a light, a curtain and a music device sends only the light
                // and curtain ids.
                val list = roomDevList.filter { it.devListBean.dev_type != DeviceEnum.MUSIC.id }.map { it.devListBean.dev_id }.toMutableList()
                RoomDevCmdApi.allOpenClose(list, state)
            }
        }
        view.findViewById<LinearLayout>(R.id.layoutOpen).setOnClickListener(listener)
        view.findViewById<LinearLayout>(R.id.layoutClose).setOnClickListener(listener)
    }

    /**
     * Built on first use; initMenu touches vScan and vInfrared, which builds it while the view is
     * set up.
     */
    private val popupMenu: MyPopupMenu by lazy { // 自定义控件 PopupMenu
        MyPopupMenu.create().setContentView(context, R.layout.popmenu_device)
            .setFocusAndOutsideEnable(true)
            .apply()
    }
    private val vScan: PopMenuItem by lazy { popupMenu.findViewById<PopMenuItem>(R.id.vScan) }
    private val vInfrared: PopMenuItem by lazy { popupMenu.findViewById<PopMenuItem>(R.id.vInfrared) }
    /**
     * The menu button opens the popup; both menu items only show a toast.
     */
    private fun initMenu(view: View) {
        view.findViewById<ImageView>(R.id.vMenu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPop()
            }
        })
        vScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context?.toast("跳转到智能扫描")
            }
        })
        vInfrared.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context?.toast("跳转到红外设备")
            }
        })
    }

    /**
     * The button text acts as the mode flag: text equal to device_sort_string means normal mode,
     * so a click enters sort mode; any other text means sort mode, so a click saves and leaves it.
     */
    private fun initSort(view: View) {
        view.findViewById<TextView>(R.id.vSort).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (view.findViewById<TextView>(R.id.vSort).text.toString() == getString(R.string.device_sort_string)) {
                    // Entering sort mode enables dragging, hides the open/close bar and the air
                    // conditioner list, and redraws every grid item.
                    touchHelper!!.setMove(true)
                    view.findViewById<TextView>(R.id.vSort).text = getString(R.string.device_sort_ok_string)
                    this@DeviceFragment.view!!.findViewById<RelativeLayout>(R.id.vAllOpenClose)
                        .visibility = View.GONE
                    this@DeviceFragment.view!!.findViewById<RecyclerView>(R.id.vBigDeviceList)
                        .visibility = View.GONE
                    devAdapter.notifyDataSetChanged()
                } else {
                    // The order is saved before dragging is switched off.
                    saveSort()
                    view.findViewById<TextView>(R.id.vSort).text = getString(R.string.device_sort_string)
                    touchHelper!!.setMove(false)
                    this@DeviceFragment.view!!.findViewById<RelativeLayout>(R.id.vAllOpenClose)
                        .visibility = View.VISIBLE
                    this@DeviceFragment.view!!.findViewById<RecyclerView>(R.id.vBigDeviceList)
                        .visibility = View.VISIBLE
                    devAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun showPop() {
        // Anchors the menu under vMenu; the fragment's view must exist, and this runs only from
        // the menu button's click.
        popupMenu.showAsDropDown(view!!.findViewById<ImageView>(R.id.vMenu), 0, 3)
    }

    /**
     * Rebuilds the cached device list: kept types come first from the old cache, then every device
     * grouped in sortDeviceList. Devices that are neither kept types nor grouped are dropped.
     * HashMap iteration decides the order of rooms, and each room keeps its group order. Example:
     * cached box B, camera C and light L, with L grouped under r1, gives dev_list [B, C, L] and
     * devSortList [L's dev_id].
     */
    private fun saveSort() {
        val dev_list = ArrayList<DevListBean>()
        // A cached devList must carry a non-null dev_list, since it is dereferenced with !!.
        if (UserHomeCache.devList != null) {
            //保留电箱、外接摄像头及02类设备
            dev_list.addAll(
                UserHomeCache.devList!!.dev_list!!.filter {
                    it.dev_type == DeviceEnum.ELECTRIC_BOX.id ||
                            it.dev_type == DeviceEnum.EXTERNAL_CAMERA.id ||
                            DeviceEnum.getDeviceType1(it.dev_type) == DeviceEnum._1_DEFENSE
                } as ArrayList<DevListBean>
            )
        }
        //保存普通设备排序
        val sort = ArrayList<String>()
        sortDeviceList.entries.forEach {
            it.value.forEach {
                dev_list.add(it.devListBean)
                sort.add(it.devListBean.dev_id)
            }
        }
        UserHomeCache.devSortList = sort
        val devListResult = DevListResult()
        devListResult.dev_list = dev_list
        // The version is carried over from the previous cache when one exists.
        UserHomeCache.devList?.let { devListResult.dev_ver = it.dev_ver }
        UserHomeCache.devList = devListResult
    }

    /**
     * Clears all device lists and tells both adapters so the screen empties.
     */
    fun logout() {
        // currentRoom is left as is, so the next initData keeps that room if it is still listed.
        allDevList.clear()
        roomDevList.clear()
        bigDevList.clear()
        devAdapter.refreshList(roomDevList)
        sortDeviceList.clear()
        roomDev.clear()
        bigDevAdapter.refreshList(bigDevList)
    }

    /**
     * Clears the data and tells both adapters.
     */
    private fun clearList() {
        // Called when the companion emitter fires; currentRoom is kept here as well.
        allDevList.clear()
        roomDevList.clear()
        bigDevList.clear()
        sortDeviceList.clear()
        roomDev.clear()
        devAdapter.refreshList(roomDevList)
        bigDevAdapter.refreshList(bigDevList)
    }
}
