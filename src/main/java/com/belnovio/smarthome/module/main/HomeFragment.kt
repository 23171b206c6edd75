/*
 * Runs the home screen: a date, avatar, banner and weather header, a drop-down menu, and two
 * three-column grids of shortcut devices, one fed by the gateway device APIs and one by the Wi-Fi
 * device APIs. Lifecycle callbacks and the refreshBaseData and refreshData hooks decide when data
 * reloads, gated by App.identifyIsOk and App.identifyWifiIsOk. Command-state and notification
 * streams are subscribed once from initialize, collected in one CompositeDisposable and cleared in
 * onDestroyView; they patch device states in place or trigger full reloads. Each full reload zips
 * a shortcut list with a full device list, merges states, refills shortcutList or wifiShortcutList
 * in place and hands the result to the matching adapter. The gateway shortcut list is saved to
 * QuickDeviceCache on pause and on destroy.
 */
package com.belnovio.smarthome.module.main

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.bingoogolapple.bgabanner.BGABanner
import cn.talrarix.sourdough.http.fromJson
import com.baidu.location.BDLocation
import com.blankj.utilcode.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.CircleImageView
import com.belnovio.smarthome.base.view.NoScrollViewPager
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.identify.IdentifyResult
import com.belnovio.smarthome.bean.weather.WeatherResult
import com.belnovio.smarthome.cache.QuickDeviceCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.module.defense.DefenseWarMode
import com.belnovio.smarthome.module.device.adapter.HomeDeviceAdapter
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.music.MusicListActivity
import com.belnovio.smarthome.module.scan.share.QRcodeActivity
import com.belnovio.smarthome.module.scan.share.ShareActivity
import com.belnovio.smarthome.module.set.system.scene.SceneExecuteListActivity
import com.belnovio.smarthome.module.set.system.timing.TimingManagerActivity
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.devlist.WifiDevice
import com.belnovio.smarthome.socketapi.music.YaMusic
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.user.UserApi
import com.belnovio.smarthome.socketapi.weather.WeatherApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.utils.DateUtils
import com.belnovio.smarthome.wifisocket.adapter.WifiHomeDeviceAdapter
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDevStateResApi
import com.belnovio.smarthome.wifisocket.wifinotify.WifiNotifyApi
import com.zyyoona7.popup.EasyPopup
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.norvezo.kdroid.kandy.etc.toast

class HomeFragment : MainFragment() {

    var identifySuccess = false
    var identifyWifiSuccess = false
    /**
     * Set by refreshData even when the fragment is not yet added; onResume reloads gateway devices
     * only after this is true, so the first reload must come through refreshData.
     */
    var isRefresh = false
    private val layoutResource = R.layout.fragment_home
    /**
     * Holds only the subscriptions added through doOnSubscribe, which are the command-state and
     * notify streams. They are cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built on first access from the popmenu layout. It needs a non-null context, so the first
     * access must happen while attached, which initPopupMenu does from onCreateView.
     */
    private val popupMenu: EasyPopup by lazy {
        EasyPopup.create().setContentView(context, R.layout.popmenu)
                .setFocusAndOutsideEnable(true)
                .apply()
    }
    /**
     * Reading either item forces popupMenu to be created, because the item is looked up inside its
     * content view.
     */
    private val vShare: PopMenuItem by lazy { popupMenu.findViewById<PopMenuItem>(R.id.vShare) }
    private val vScan: PopMenuItem by lazy { popupMenu.findViewById<PopMenuItem>(R.id.vScan) }

    /**
     * Hook called once identity data is ready. It always sets the flag, but redraws the header
     * only while the fragment is added and has a view; otherwise onActivityCreated repeats the
     * call later if App.identifyIsOk is set.
     */
    override fun refreshBaseData() {
        identifySuccess = true
        if (isAdded && view!=null){
            refreshBaseData(view!!)
            refreshWeathData(view!!)
            refreshBanner(view!!)
        }
    }
    /**
     * Reloads the gateway device grid only while added. isRefresh stays true, so each later
     * onResume also reloads.
     */
    override fun refreshData() {
        isRefresh = true
        if (isAdded) {
            refreshDevData()
        }
    }
    override fun getLayoutResource(): Int {
        return layoutResource
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        initialize(view)
    }

    /**
     * First load once the activity exists. Each part runs only if its identify flag is already
     * set; otherwise it waits for the refresh hooks.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (App.identifyIsOk) {
           refreshBaseData()
        }
        if (App.identifyIsOk) {
            refreshData()
        }
        if (App.identifyWifiIsOk){
            refreshWifiDevData()
        }
    }

    /**
     * Reloads both grids on every return to the foreground, so states changed on other screens
     * show here.
     */
    override fun onResume() {
        super.onResume()
        if (isRefresh && App.identifyIsOk) {
           refreshData()
        }
        if (App.identifyWifiIsOk){
            refreshWifiDevData()
        }
    }

    /**
     * Persists the shortcut order and states whenever the screen leaves the foreground, through
     * setQuick's filter and empty check.
     */
    override fun onPause() {
        super.onPause()
        setQuick(shortcutList)
    }

    /**
     * Wires the popup, both device grids and the notification streams before any click handler can
     * fire. Each of these subscribes to long-lived streams.
     */
    private fun initialize(view: View) {
        initPopupMenu()
        initAreaDeviceList(view)
        initWifiDeviceList(view)
        notifyCallBack()

        view.vMenu.setOnClickListener { showPop() }

        view.vAvatar.setOnClickListener {
            // Jumps the host's NoScrollViewPager to index 3 without a smooth scroll. Under any
            // other host activity the click does nothing.
            if (activity is MainActivity) {
                (activity as MainActivity).findViewById<NoScrollViewPager>(R.id.vViewPager).setCurrentItem(3, false)
            }
        }

        view.vMusic.setOnClickListener {
            // The activity must be a BaseActivity or this cast throws. The wait dialog is hidden
            // on both the success and the error paths.
            val baseActivity = activity as BaseActivity
            baseActivity.showWaitDialog()
            DevListApi.getMusicList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    baseActivity.hideWaitDialog()
                    // An empty music host list only shows a toast. Otherwise
                    // UserHomeCache.switchMusicDevId is force-unwrapped, so it must already be set
                    // whenever the list is non-empty.
                    if (it.isEmpty()) {
                        baseActivity.showToast("没有音乐主机")
                    } else {
                        MusicListActivity.start(view.context,
                            UserHomeCache.switchMusicDevId!!)
                    }
                }
                .subscribe({}, { baseActivity.hideWaitDialog() })
        }

        view.vScene.setOnClickListener {
            SceneExecuteListActivity::class.start(view.context)
        }

        view.vTime.setOnClickListener {
            // Timing management needs the gateway info that the notify stream and other screens
            // keep in UserHomeCache. Without it only a toast appears.
            if (UserHomeCache.gatewayInfo != null){
                TimingManagerActivity::class.start(view.context)
            }else{
                ToastUtils.showShortToast("没有获取到网关信息")
            }
        }

        view.vShop.setOnClickListener {
            ShopWebActivity::class.start(view.context!!)
        }
    }

    private fun initPopupMenu() {
        // Each menu item starts its screen and then dismisses the popup, so the menu is never left
        // open behind the new activity.
        vShare.setOnClickListener {
            ShareActivity.startActivity(context!!, "", ConstantUtils.ZIGBEE_SHARE)
            popupMenu.dismiss()
        }
        vScan.setOnClickListener {
            QRcodeActivity::class.start(context!!)
            popupMenu.dismiss()
        }
    }

    //更新日期/头像
    fun refreshBaseData(view: View) {
        // Uses requireView rather than the passed view, so it throws when there is no view.
        // refreshBaseData() checks view before calling.
        val dateText = requireView().findViewById<TextView>(R.id.tv_date)
        dateText.text = DateUtils.getDateAndWeek()

        // With no cached picture URL, user info is fetched once. The picture and name are then
        // stored in MyUser, so later calls take the else branch with no network call.
        if (MyUser.pic.isEmpty()) {
            UserApi.getInfo(MyUser.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The fetch may finish after detach, so the image load is skipped when context
                    // is gone, but MyUser is still updated.
                    if (context != null)
                        Glide.with(context!!)
                            .load(it.pic)
                            .error(R.drawable.icon_default_avatar)
                            .into(view.findViewById<CircleImageView>(R.id.vAvatar))
                    MyUser.pic = it.pic
                    MyUser.name = it.user_name
                }
        } else {
            // context is force-unwrapped here, so this branch relies on the caller having checked
            // that the fragment is added.
            Glide.with(context!!)
                .load(MyUser.pic)
                .error(R.drawable.icon_default_avatar)
                .into(view.findViewById<CircleImageView>(R.id.vAvatar))
        }
    }

    //天气ui
    private fun refreshWeathData(view: View) {
        //获取地址
        var isGetLocation = false
        // The context must be an Activity for RxPermissions. A Fragment's context is normally its
        // host activity.
        val activity = context as Activity
        // requestEach emits one result per permission name. isGetLocation makes location() run
        // once even when both location permissions are granted. For example, if coarse is granted,
        // it triggers the lookup and the later fine result is skipped.
        RxPermissions(activity)
            .requestEach(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe {
                if (it.granted) { // 用户已经同意该权限
                    if (!isGetLocation &&
                        (it.name == Manifest.permission.ACCESS_COARSE_LOCATION || it.name == Manifest.permission.ACCESS_FINE_LOCATION)
                    ) {
                        isGetLocation = true
                        location(view)
                    }
                } else if (it.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    if (it.name == Manifest.permission.ACCESS_COARSE_LOCATION || it.name == Manifest.permission.ACCESS_FINE_LOCATION
                    ) {
                        context!!.toast("请打开定位相关权限，否则将无法使用地图功能")
                    }
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    if (it.name == Manifest.permission.ACCESS_COARSE_LOCATION || it.name == Manifest.permission.ACCESS_FINE_LOCATION
                    ) {
                        context!!.toast("请打开定位相关权限，否则将无法使用地图功能")
                    }
                }
            }
    }

    //刷新轮播图
    private fun refreshBanner(view: View) {
        // The banner is only set up when identify info is cached. Otherwise the previous banner
        // content stays as it was.
        val identifyInfo = UserHomeCache.identifyInfo
        if (identifyInfo != null) {
            view.vBannerView.findViewById<BGABanner>(R.id.vBanner).setAdapter(
                BGABanner.Adapter<ImageView, IdentifyResult.BannerBean> { banner, itemView, model, position ->
                Glide.with(view.context)
                    .load(model?.pic)
                    .placeholder(R.drawable.background_null)
                    .error(R.drawable.background_null)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(itemView)
            })
            // Autoplay only with two or more images. With one banner the view stays still.
            view.vBannerView.findViewById<BGABanner>(R.id.vBanner).setAutoPlayAble(identifyInfo.banner.size > 1)
            view.vBannerView.findViewById<BGABanner>(R.id.vBanner).setData(identifyInfo.banner, emptyList())
            // Tapping a banner opens WebActivity with that banner's url, or an empty string when
            // the model is null.
            view.vBannerView.findViewById<BGABanner>(R.id.vBanner).setDelegate(
                BGABanner.Delegate<ImageView, IdentifyResult.BannerBean> { banner, itemView, model, position ->
                val url = model?.url ?: ""
                WebActivity.start(view.context, url)
            })
        }
    }

    //无线设备列表ui
    private fun initWifiDeviceList(view: View) {
        // Visibility is set from the current list, which is normally empty at this point, so the
        // section starts hidden until refreshWifiDevData fills it.
        view.vwifiDeviceList.isNestedScrollingEnabled = false
        //子设备一个都没有的时候隐藏列表
        ShowAndHidWifiDevice(view)
        view.vwifiDeviceList.layoutManager = GridLayoutManager(view.vwifiDeviceList.context, 3)
        view.vwifiDeviceList.adapter = wifiDeviceAdapter

        //监听设备指令
        WifiDevStateResApi.getCmdState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                //指令执行成功
                if (it.e == null) {
                    if (it.data != null) {
                        val deviceCmdResult = it.data!!
                        // For Wi-Fi sockets the full local list is fetched again. The matching
                        // entry's cmd is set, and the whole list is stored in
                        // UserHomeCache.wifiLocalDev only when a match is found. This inner fetch
                        // finishes after the shortcut patch below.
                        if (deviceCmdResult.dev_type == DeviceEnum.WIFI_SOCKET.id){
                            WIfiDevListApi.getWifiLocalDevList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    for (i in it) {
                                        if (i.devListBean.dev_id == deviceCmdResult.dev_id) {
                                            i.cmd = deviceCmdResult.state
                                            UserHomeCache.wifiLocalDev = it
                                            break
                                        }
                                    }
                                    wifiDeviceAdapter.notifyDataSetChanged()
                                }
                        }
                        // Runs for every device type, not just sockets. Every shortcut entry with
                        // the same dev_id gets the new state, since the loop does not break.
                        for (i in wifiShortcutList) {
                            if (i.devListBean.dev_id == deviceCmdResult.dev_id) {
                                i.cmd = deviceCmdResult.state
                            }
                        }
                        wifiDeviceAdapter.notifyDataSetChanged()
                    }
                } else {//指令执行错误
                    if (it.e != null) {
                        // On failure the error payload is parsed as a DeviceCmdResult. Matching
                        // rows are redrawn by position with their cmd unchanged, so the tile goes
                        // back to its stored state.
                        val deviceCmdResult = it.e!!.data.fromJson<DeviceCmdResult>()
                        for (i in 0 until wifiShortcutList.size) {
                            val localDevInfo = wifiShortcutList[i]
                            if (localDevInfo.devListBean.dev_id == deviceCmdResult.dev_id) {
                                wifiDeviceAdapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
    }

    //区域设备列表ui
    private fun initAreaDeviceList(view: View) {
        // Same grid setup as the Wi-Fi list, but this section is never hidden.
        view.vDeviceList.isNestedScrollingEnabled = false

        view.vDeviceList.layoutManager = GridLayoutManager(view.vDeviceList.context, 3)
        view.vDeviceList.adapter = deviceAdapter

        //监听设备指令
        DevStateResApi.getCmdState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe({
                    //指令执行成功
                    if (it.e == null) {
                        if (it.data != null) {
                            val deviceCmdResult = it.data!!
                            // Only smart-lock results reload the full gateway list. That updates
                            // UserHomeCache.localDev and, when the new state yields an alarm time,
                            // the per-device alarm-time map.
                            if (deviceCmdResult.dev_type == DeviceEnum.SMART_LOCK.id) {
                                DevListApi.getOriginalLocalDevList()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        for (i in it) {
                                            if (i.devListBean.dev_id == deviceCmdResult.dev_id) {
                                                i.cmd = deviceCmdResult.state
                                                UserHomeCache.localDev = it
                                                // An empty string from DefenseMode.warTime means no
                                                // alarm time, and the map is left alone.
                                                val warTime = DefenseMode.warTime(i.cmd)
                                                if (warTime.isNotEmpty()) {//刷新警化时间
                                                    var warTimeMap = UserHomeCache.warTimeMap
                                                    // With no cached map, one is built from the freshly
                                                    // fetched list. The entry for this dev_id is then
                                                    // updated or created, and the map is written back to
                                                    // the cache.
                                                    if (warTimeMap == null) {
                                                        warTimeMap = UserHomeCache.getNewestWarTimeMap(it)
                                                    }
                                                    val defenseWarMode = warTimeMap!![i.devListBean.dev_id]
                                                    if (defenseWarMode != null) {
                                                        defenseWarMode.newWarTime = warTime
                                                    } else {//新增
                                                        val newModeData =
                                                            DefenseWarMode(i.devListBean.dev_id)
                                                        newModeData.newWarTime = warTime
                                                        warTimeMap[i.devListBean.dev_id] =
                                                            newModeData
                                                    }
                                                    UserHomeCache.warTimeMap = warTimeMap
                                                }
                                                break
                                            }
                                        }
                                        deviceAdapter.notifyDataSetChanged()
                                    }
                            }
                            // As with Wi-Fi, every shortcut with a matching dev_id takes the new
                            // state whatever the device type, and the whole grid is redrawn.
                            for (i in shortcutList) {
                                if (i.devListBean.dev_id == deviceCmdResult.dev_id) {
                                    i.cmd = deviceCmdResult.state
                                }
                            }
                            deviceAdapter.notifyDataSetChanged()
                        }
                    } else {//指令执行错误
                        if (it.e != null) {
                            // A failed command redraws only the matching rows, by index, without
                            // touching their cmd.
                            val deviceCmdResult = it.e!!.data.fromJson<DeviceCmdResult>()
                            for (i in 0 until shortcutList.size) {
                                val localDevInfo = shortcutList[i]
                                if (localDevInfo.devListBean.dev_id == deviceCmdResult.dev_id) {
                                    deviceAdapter.notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }, {
                    val isRetrofitException = (it is ErrorCode.CodeException)
                })

        //刷新音乐在线
        YaMusic.online()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    for (i in 0 until shortcutList.size) {
                        val localDevInfo = shortcutList[i]
                        if (it.get(localDevInfo.devListBean.dev_id) != null) {
                            deviceAdapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
    }

    /**
     * Listens for gateway data changes. Errors and unknown types are ignored.
     */
    private fun notifyCallBack() {
        NotifyApi.notify_2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe {
                    if (it.e != null) {

                    } else {
                        //更新数据
                        val data = it.data
                        if (data != null) {
                            when (data.type) {
                                "black" -> {
                                    UserHomeCache.shieldList = null
                                    refreshDevData()
                                }
                                "device" -> {
                                    // A device version bump is stored in
                                    // gatewayInfo.data_ver.dev_ver before reloading. Without
                                    // cached gatewayInfo nothing happens, not even a reload.
                                    val gatewayInfo = UserHomeCache.gatewayInfo
                                    if (gatewayInfo != null) {
                                        gatewayInfo.data_ver.dev_ver = data.ver
                                        UserHomeCache.gatewayInfo = gatewayInfo
                                        refreshDevData()
                                    }
                                }
                                "scen" -> {
                                    // A scene change records only the new scene version, with no
                                    // reload on this screen.
                                    val gatewayInfo = UserHomeCache.gatewayInfo
                                    if (gatewayInfo != null) {
                                        gatewayInfo.data_ver.scene_ver = data.ver
                                        UserHomeCache.gatewayInfo = gatewayInfo
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }

        // Wi-Fi notices all end in a full Wi-Fi reload. Only "device" also stores the new list
        // version in App.wifi_devList_ver.
        WifiNotifyApi.notify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                if (it.e != null) {

                } else {
                    //更新数据
                    val data = it.data
                    if (data != null) {
                        when (data.type) {
                            "device" -> {
                                App.wifi_devList_ver = data.ver
                                refreshWifiDevData()
                            }
                            "dev_status"->{
                                refreshWifiDevData()
                            }
                            "dev_timer"->{
                                refreshWifiDevData()
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

        // Any non-empty defense list update triggers a Wi-Fi reload. Empty lists are ignored.
        WifiDevice.wifiDefenseListObservableNotify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                if (it.size > 0)
                    refreshWifiDevData()
            }
    }

    //更新快捷开关
    //刷新普通设备
    private fun refreshWifiDevData() {
        val wifiLocalDevInfo: Observable<ArrayList<LocalDevInfo>> = WIfiDevListApi.getQuickDevList()
        // zip pairs the first emission of each source, so a reload completes only after both the
        // shortcut list and the full list arrive. Each shortcut's state is then taken from the
        // matching device in the full list.
        Observable.zip<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>>(
            WIfiDevListApi.getShortcutDevList(), wifiLocalDevInfo,
            io.reactivex.functions.BiFunction { localDevInfo, allDevice ->
                //快捷中的设备状态根据全部设备当前的状态刷新设备状态
                WIfiDevListApi.shortcutDevStateMerge(localDevInfo, allDevice)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The list is refilled in place rather than reassigned, because wifiDeviceAdapter
                // was built with this same list object.
                wifiShortcutList.clear()
                wifiShortcutList.addAll(it)
                if (wifiShortcutList.isNotEmpty()){
                    // Safe calls make the visibility change a no-op when the result arrives after
                    // the view is gone.
                    view?.vwifiDeviceList?.visibility = View.VISIBLE
                    view?.vwifiTitle?.visibility = View.VISIBLE
                }else{
                    view?.vwifiDeviceList?.visibility = View.GONE
                    view?.vwifiTitle?.visibility = View.GONE
                }

                wifiDeviceAdapter.refreshList(it)
            }
    }

    private fun refreshDevData() {
        val localDevInfo: Observable<ArrayList<LocalDevInfo>> = DevListApi.getQuickDevList()
        // Same zip and merge as the Wi-Fi reload, but for gateway devices. Here the result goes
        // into shortcutList and deviceAdapter.
        Observable.zip(
                DevListApi.getShortcutDevList(), localDevInfo,
                io.reactivex.functions.BiFunction<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>>
                { localDevInfo, allDevice ->
                    //快捷中的设备状态根据全部设备当前的状态刷新设备状态
                    DevListApi.shortcutDevStateMerge(localDevInfo, allDevice)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    shortcutList.clear()
                    shortcutList.addAll(it)
                    deviceAdapter.refreshList(it)
                }
    }

    /**
     * Non-null view version of the visibility toggle in refreshWifiDevData. It is used once,
     * during setup.
     */
    fun ShowAndHidWifiDevice(view: View){
        if (wifiShortcutList.isEmpty()) {
            view.vwifiDeviceList.visibility = View.GONE
            view.vwifiTitle.visibility = View.GONE
        }
        else {
            view.vwifiDeviceList.visibility = View.VISIBLE
            view.vwifiTitle.visibility = View.VISIBLE
        }
    }

    //右上角菜单
    private fun showPop() {
        // Drops the popup below the menu button, offset 3 pixels down.
        popupMenu.showAsDropDown(requireView().vMenu, 0, 3)
    }

    /**
     * Empties the gateway grid. Because setQuick ignores empty lists, a later pause or destroy
     * will not overwrite the saved shortcuts with an empty list.
     */
    fun logout() {
        shortcutList.clear()
        deviceAdapter.refreshList(shortcutList)
    }

    //定位后按所在城市刷新天气
    private fun location(view:View) {
        //baidu
        var locationObservable = if (BaiduMapManager.getLocationInfo() == null) {
            BaiduMapManager.getLocationObservable()
        } else {
            Observable.create<BDLocation> {
                val locationInfo = BaiduMapManager.getLocationInfo()!!
                it.onNext(locationInfo)
            }
        }
        locationObservable.flatMap(object : io.reactivex.functions.Function<BDLocation, ObservableSource<WeatherResult>> {
            override fun apply(bdLocation: BDLocation): ObservableSource<WeatherResult> {
                return WeatherApi.getWeather(bdLocation.city)
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val weather = result.weather
                    // The weather values are applied inside the resourcesObservable subscription.
                    // The isAdded check avoids touching resources or views after detach.
                    resourcesObservable.subscribe {
                        if (!isAdded) return@subscribe
                        view.vWeatherText.text = "天气:${weather}"

                        // If the first keyword is present, the sunlight icon stays. Otherwise the
                        // first match wins, in the order cloudy, overcast, thunder with rain,
                        // rain, snow, thunder. A string with both the thunder and rain keywords
                        // gets the thunderstorm icon, and one with neither keyword keeps the
                        // sunlight default.
                        var res = R.drawable.home_sunlight_logo
                        when {
                            weather.indexOf("晴") == -1 -> when {
                                weather.indexOf("多云") != -1 -> res = R.drawable.home_cloudy_logo
                                weather.indexOf("阴") != -1 -> res = R.drawable.home_overcast_logo
                                weather.indexOf("雷") != -1 && weather.indexOf("雨") != -1 -> res =
                                    R.drawable.home_thunderstorm_logo
                                weather.indexOf("雨") != -1 -> res = R.drawable.home_rain_logo
                                weather.indexOf("雪") != -1 -> res = R.drawable.home_snow_logo
                                weather.indexOf("雷") != -1 -> res = R.drawable.home_thunder_logo
                            }
                        }
                        view.vWeatherIcon.setImageResource(res)
                        // Each figure is shown after a label prefix from string resources, with
                        // the raw value appended unchanged.
                        view.vAir.text = resources.getString(R.string.main_home_weather_zwx_tips) + result.zwx
                        view.vTemp.text =
                            resources.getString(R.string.main_home_weather_temp_tips) + result.temperature
                        view.vPm.text = resources.getString(R.string.main_home_weather_pm_tips) + result.pm25
                }
            }, { })
    }

    override fun onDestroyView() {
        // clear disposes all stored subscriptions but keeps the container usable, so a recreated
        // view can add its new subscriptions from initialize.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Saves again on destroy, in case the list changed after the last pause.
        setQuick(shortcutList)
        super.onDestroy()
    }

    //保存快捷设备
    private fun setQuick(quickDev: ArrayList<LocalDevInfo>?) {
        if (quickDev != null && quickDev.size > 0) {
            val list = ArrayList<LocalDevInfo>()
            list.addAll(quickDev.filterNot { DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0D" })
            QuickDeviceCache.setCurrentList(list)
        }
    }

    /**
     * This same list object is passed to deviceAdapter, so reloads clear and refill it instead of
     * reassigning the property.
     */
    var shortcutList: ArrayList<LocalDevInfo> = arrayListOf()
    val deviceAdapter by lazy {
        HomeDeviceAdapter(shortcutList)
    }

    var wifiShortcutList: ArrayList<LocalDevInfo> = arrayListOf()
    /**
     * Built on first use from wifiShortcutList. refreshWifiDevData keeps that list object and also
     * passes the new data through refreshList.
     */
    val wifiDeviceAdapter by lazy {
        WifiHomeDeviceAdapter(wifiShortcutList)
    }
    /**
     * Factory taking no arguments, so the fragment carries no state in its arguments bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }




}
