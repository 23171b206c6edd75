/*
 * Shows the home-security screen: the current defense mode, a camera strip, electric-box cards, a
 * three-column grid of defense devices and an unread-message badge. init wires the views and
 * subscribes to socket push streams for device state, notifications and mode-switch results, while
 * initData loads the lists. Tapping a mode button sends a switch request, and the view only
 * changes when the switch result arrives. UserHomeCache holds the shared state: gateway info, the
 * message count and the warning-time map. newMessageObservable reports new warnings (true) and
 * read messages (false) to whoever subscribes.
 */
package com.belnovio.smarthome.module.defense

import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.talrarix.sourdough.etc.ALog
import com.blankj.utilcode.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import com.belnovio.smarthome.bean.camera.CameraMode
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.box.ElectricBoxActivity
import com.belnovio.smarthome.module.box.ElectricBoxAdapter
import com.belnovio.smarthome.module.box.StatisticsPowerActivity
import com.belnovio.smarthome.module.camerav380.v380.DeviceLoginManager
import com.belnovio.smarthome.module.main.MainFragment
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode
import com.belnovio.smarthome.socketapi.box.ElectricBoxApi
import com.belnovio.smarthome.socketapi.defense.DefenseCmdResApi
import com.belnovio.smarthome.socketapi.defense.DefenseSwitchModelApi
import com.belnovio.smarthome.socketapi.defense.DefenseSwitchResApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_defense.view.*

class DefenseFragment : MainFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): DefenseFragment {
            return DefenseFragment()
        }
    }

    // Starts false and becomes true on the first refreshData call, so onResume reloads only after
    // the host has asked for data at least once.
    private var isRefresh: Boolean = false

    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            // Reloads every list each time the fragment comes back to the foreground, once
            // refreshData has run.
            refreshData()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun refreshData() {
        isRefresh = true
        // Before the fragment is attached, the flag is still set, so the load happens on the next
        // onResume instead.
        if (isAdded) {
            initData()
        }
    }

    override fun refreshBaseData() {
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_defense
    }

    // Filled in when something subscribes to newMessageObservable. Callers check isInitialized
    // first, so events sent before any subscriber are dropped.
    private lateinit var newMessageObservableEmitter: ObservableEmitter<Boolean>
    fun newMessageObservable(): Observable<Boolean> {
        // Each new subscriber replaces the stored emitter, so only the latest subscriber receives
        // events.
        return Observable.create {
            newMessageObservableEmitter = it
        }
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        // Wiring and subscriptions come first; the three mode tiles then get their pressed-state
        // background.
        init(view)
        val atHomeView = view.findViewById<DefenseModeView>(R.id.vAtHome)
        atHomeView.findViewById<RelativeLayout>(R.id.defenseItem).setBackgroundResource(R.drawable.defense_click_bg)
        val leaveHomeView = view.findViewById<DefenseModeView>(R.id.vLeaveHome)
        leaveHomeView.findViewById<RelativeLayout>(R.id.defenseItem).setBackgroundResource(R.drawable.defense_click_bg)
        val cancelDefenseView = view.findViewById<DefenseModeView>(R.id.vCancelDefense)
        cancelDefenseView.findViewById<RelativeLayout>(R.id.defenseItem).setBackgroundResource(R.drawable.defense_click_bg)
    }

    private fun init(view: View) {
        UserHomeCache.gatewayInfo?.apply {
            resourcesObservable
                    .subscribe {
                        // The initial mode comes from the cached gateway info. With no cached
                        // gateway yet, initData shows it once the gateway is connected.
                        val model = this.gw_info.secu_model
                        setCurrentModeView(model, view, it)
                    }
        }

        // The badge follows the cached message count until the view is destroyed.
        UserHomeCache.messageNumListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe {
                    setMessageView(view, it)
                }

        //摄像头
        initCameraList(view)
        //电箱
        initElectricBox(view)
        //设备列表
        initDefenseList(view)
        //设防模式
        initDefenseMode(view)
        //消息
        view.layoutMessage.setOnClickListener {
            // Resets the count and marks warnings as read before opening the message list.
            messageClick()
            DefenseMsgActivity.start(context!!)
        }
    }

    internal fun setMessageView(view: View, messageNum: Int?) {
        // Null hides the badge. Counts 1 to 99 are shown as they are, anything above shows "99+",
        // and zero or less hides it. For example, 150 shows "99+" and 0 hides the badge.
        if (null != messageNum) {
            view.vMessageNum.visibility = View.VISIBLE
            if (messageNum in 1..99) {
                view.vMessageNum.text = "$messageNum"
            } else if (messageNum > 99) {
                view.vMessageNum.text = "99+"
            } else if (messageNum < 1) {
                view.vMessageNum.visibility = View.GONE
            }
        } else {
            view.vMessageNum.visibility = View.GONE
        }
    }

    //摄像头列表
    private val cameraAdapter = CameraAdapter(arrayListOf())
    private fun initCameraList(view: View) {
        view.vCamera.apply {

            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = cameraAdapter
            // Filled from the tapped camera in map and read in doOnNext, which runs right after
            // for the same item. The password starts empty and is replaced only by a non-empty
            // value.
            var deviceName: String? = null
            var devicePwd: String? = ""
            var deviceRoomId: String? = ""
            cameraAdapter.clickItemListener()
                    .map {
                        deviceRoomId = it.room_id
                        deviceName = it.dev_name
                        if (!TextUtils.isEmpty(it.dev_password)) {
                            devicePwd = it.dev_password
                        }
                        // The string this returns must parse as an integer device id, or the login
                        // is skipped and a toast is shown.
                        CameraMode.getCmeraMac(it.mac)
                    }
                    .doOnNext {
                        try {
                            // deviceManager is created lazily here, so the hosting activity has to
                            // be a BaseActivity.
                            deviceManager.loginDevice2(Integer.parseInt(it), deviceName!!, context, 0, devicePwd ?: "", deviceRoomId ?: "")
                        } catch (e: NumberFormatException) {
                            ToastUtils.showLongToast("不是有效的摄像设备ID")
                        }
                    }
                    .subscribe()
        }
    }

    //设备列表初始化
    private val deviceAdapter = DefenseDevAdapter(arrayListOf())
    private fun initDefenseList(view: View) {
        view.vDeviceList.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = deviceAdapter

            // Device state pushes. Error results and results without data are ignored. Otherwise
            // the first device whose dev_id matches gets its new state, and only that grid cell is
            // redrawn.
            DefenseCmdResApi.getDefenseCmdRes()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe {
                        if (it.e != null) {
                            return@subscribe
                        }
                        val cmdRes = it.data ?: return@subscribe
                        for (index in allDevList.indices) {
                            val mode = allDevList[index]
                            if (mode.device.devListBean.dev_id == cmdRes.dev_id) {
                                mode.device.cmd = cmdRes.dev_state
                                // A non-empty warning time means the new state is an alarm, which
                                // raises the badge and flags the device.
                                val warTime = DefenseMode.warTime(cmdRes.dev_state)
                                if (warTime.isNotEmpty()) {
                                    var messageNum = UserHomeCache.messageNum
                                    // The count only goes from 0 to 1. A count already above zero
                                    // stays as it is, and a null count stays null, which keeps the
                                    // badge hidden.
                                    if (null != messageNum && messageNum == 0) {
                                        messageNum += 1
                                    }
                                    UserHomeCache.messageNum = messageNum
                                    setMessageView(view, messageNum)
                                    if (::newMessageObservableEmitter.isInitialized) {
                                        // Tells the subscriber that an unread warning now exists.
                                        newMessageObservableEmitter.onNext(true)
                                    }
                                    mode.hasNewWar = true
                                }
                                adapter!!.notifyItemChanged(index)
                                return@subscribe
                            }
                        }
                    }
            // A "device" notification means the gateway's device data changed. The new version is
            // saved in the cached gateway info and everything is reloaded. Other notification
            // types are ignored.
            NotifyApi.notify_2()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe {
                        if (it.e != null) {
                            return@subscribe
                        }
                        val data = it.data ?: return@subscribe
                        if (data.type == "device") {
                            val gatewayInfo = UserHomeCache.gatewayInfo
                            gatewayInfo?.data_ver?.dev_ver = data.ver
                            // The object is assigned back so that the cache's setter runs.
                            UserHomeCache.gatewayInfo = gatewayInfo
                            initData()
                        }
                    }
        }
    }

    //电箱列表
    internal val electricBoxAdapter = ElectricBoxAdapter(arrayListOf())
    private fun initElectricBox(view: View) {
        view.vElectricBox.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = electricBoxAdapter
            electricBoxAdapter.clickItemListener()
                    .subscribe {
                        // Opens the detail screen for the tapped box.
                        ElectricBoxActivity.start(context, it)
                    }
            electricBoxAdapter.powerClickListener().subscribe {
                // Opens power statistics keyed by the box's mac.
                StatisticsPowerActivity.start(context, it.mac)
            }
        }
    }

    //设防模式
    private fun initDefenseMode(view: View) {
        // DiskCacheStrategy.SOURCE caches the original animated data, not decoded frames.
        Glide.with(view.context)
                .load(R.drawable.denfense)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view.gifDefense)

        // All three tiles share one listener, which picks the mode code from the view id.
        view.vAtHome.setOnClickListener(clickListener)
        view.vLeaveHome.setOnClickListener(clickListener)
        view.vCancelDefense.setOnClickListener(clickListener)

        //设防模式切换结果
        DefenseSwitchResApi.getDefenseMode().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe {
                    if (it.e != null) {
                        return@subscribe
                    }
                    it.data?.also { result ->
                        UserHomeCache.gatewayInfo?.gw_info?.secu_model = result.model
                        resourcesObservable.subscribe {
                            setCurrentModeView(result.model, view, it)
                        }

                    }
                }
    }

    //设备
    internal val deviceManager by lazy {
        // The cast fails if the fragment is hosted by an activity that is not a BaseActivity.
        DeviceLoginManager(activity as BaseActivity)
    }

    // Replaced wholesale on each device-list load. The push handler in initDefenseList searches
    // whichever list is current.
    internal var allDevList = arrayListOf<DefenseDevMode>()
    // Runs three independent loads, whose results can arrive in any order; each one refreshes only
    // its own adapter. The mode is redrawn only when gateway info is cached and the view exists.
    private fun initData() {
        //当前网关的设防模式
        UserHomeCache.gatewayInfo?.gw_info?.secu_model?.let { model -> view?.let { setCurrentModeView(model, it, resources) } }
        //摄像头模块
        DevListApi.getCameraList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { list: java.util.ArrayList<DevListResult.DevListBean> ->
                    cameraAdapter.refreshList(list)
                }
        //设备模块
        DevListApi.getDefenseWarModeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list: ArrayList<DefenseDevMode> ->
                    allDevList = list
                    deviceAdapter.refreshList(allDevList)
                }

        //电箱模块
        DevListApi.getElectricBoxDevList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Box details are fetched only when at least one electric-box device exists.
                    // Otherwise the strip is cleared.
                    if (it.size > 0) {
                        ElectricBoxApi.getElectricBox().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<ArrayList<ElectricBoxResult>> {
                                    electricBoxAdapter.refreshList(it)
                                })
                    } else {
                        electricBoxAdapter.refreshList(arrayListOf())
                    }
                }
    }

    // Maps a gateway mode code to an avatar and a label. For example, "0103" gives the live-home
    // avatar with the cancel text. "0104" (custom) reuses the leave-home avatar, and any unknown
    // code falls back to the at-home display.
    internal fun setCurrentModeView(model: String, view: View, resources: Resources) {
        val modeTxt: String
        var resId: Int
        when (model) {
            //在家
            "0101" -> {
                resId = R.drawable.security_at_home_avatar
                modeTxt = resources.getString(R.string.defense_at_home)
            }
            //离家
            "0102" -> {
                resId = R.drawable.security_leave_avatar
                modeTxt = resources.getString(R.string.defense_leave_home)
            }
            //自定义
            "0104" -> {
                resId = R.drawable.security_leave_avatar
                modeTxt = resources.getString(R.string.defense_custom)
            }
            //撤防
            "0103" -> {
                resId = R.drawable.security_live_home_avatar
                modeTxt = resources.getString(R.string.defense_cancel)
            }

            else -> {
                resId = R.drawable.security_at_home_avatar
                modeTxt = resources.getString(R.string.defense_at_home)
            }
        }
        view.vCurrentMode.setImageResource(resId)
        view.vCurrentText.text = modeTxt
    }

    //注销
    fun logout() {
        // Empties the camera and device lists and resets the message state. allDevList is cleared
        // in place so that the adapter's list is emptied too.
        cameraAdapter.refreshList(arrayListOf())
        allDevList.clear()
        deviceAdapter.refreshList(allDevList)
        messageClick()
    }

    // When true, the badge shows the cached count again. When false, it is hidden without changing
    // the cache.
    fun switchGateway(isVisiable: Boolean) {
        val view = view ?: return
        if (isVisiable) {
            setMessageView(view, UserHomeCache.messageNum)
        } else {
            view.vMessageNum.text = "0"
            view.vMessageNum.visibility = View.GONE
        }
    }

    //消息按钮被点击
    private fun messageClick() {
        ALog.i("messageNum1=${UserHomeCache.messageNum}")
        // The logs before and after show that the cached count was reset.
        UserHomeCache.messageNum = 0
        ALog.i("messageNum2=${UserHomeCache.messageNum}")
        val messageNumView = view?.vMessageNum
        messageNumView?.text = "0"
        messageNumView?.visibility = View.GONE

        // Copies each entry's newWarTime into oldWarTime, which marks every stored warning as
        // seen. A null map is skipped and then written back as null.
        val warTimeMap = UserHomeCache.warTimeMap
        if (null != warTimeMap) {
            val iterator = warTimeMap.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item.value.oldWarTime = item.value.newWarTime
            }
        }
        UserHomeCache.warTimeMap = warTimeMap

        if (::newMessageObservableEmitter.isInitialized) {
            // Tells the subscriber that no unread warnings remain.
            newMessageObservableEmitter.onNext(false)
        }
    }

    val clickListener = View.OnClickListener {
        val id = it.id
        // Nothing is sent while the gateway is offline, and only a toast is shown.
        if (!YaGateway.isOnline) {
            ToastUtils.showShortToast(R.string.gateway_is_not_online)
            return@OnClickListener
        }
        // Maps each tile to its mode code. Any other id yields an empty code, which is still
        // passed to switch.
        val cmd = when (id) {
            //在家
            R.id.vAtHome -> "0101"
            //撤防
            R.id.vCancelDefense -> "0103"
            //离家
            R.id.vLeaveHome -> "0102"
            else -> ""
        }
        //设防模式切换的发送
        DefenseSwitchModelApi.switch(cmd)
    }
}
