/*
 * Hosts the app's main screen: a four-page ViewPager of home, device, defense and personal
 * fragments, driven by a bottom navigation bar that also shows a red dot on the defense tab.
 * onCreate installs a connectivity watcher that updates YaNetwork.isOnline and asks the top
 * ReconnectionActivity to check its socket. Before Lollipop this is a broadcast receiver; from
 * Lollipop on it is a NetworkCallback. init then wires the pager and several Rx streams, each
 * observed on the main thread and bound to the activity lifecycle. Socket connection callbacks
 * from the base class fan out to every fragment through the adapter. A double back press
 * disconnects both local sockets and finishes.
 */
package com.belnovio.smarthome

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.activity.ReconnectionActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseFragment
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.module.main.HomeFragment
import com.belnovio.smarthome.module.main.MainFragment
import com.belnovio.smarthome.module.main.MyBottomLayout
import com.belnovio.smarthome.module.user.ui.PersonalFragment
import com.belnovio.smarthome.module.voice.VoiceActivity
import com.belnovio.smarthome.notifycation.NotifyUtils
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode
import com.belnovio.smarthome.socketapi.defense.DefenseCmdResApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.utils.netstate.YaNetwork
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main_main.*

import java.net.UnknownHostException

open class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    companion object {
        fun start(context: Context) {
            MainActivity::class.start(context)
        }

        /**
         * 切换了一个网关
         */
        var chooseSnObservableEmitter: ObservableEmitter<Boolean>? = null

        /**
         * Observable.create stores the emitter in a static field on each subscription, so values
         * pushed through chooseSnObservableEmitter reach only the most recent subscriber; a later
         * subscribe replaces the earlier emitter.
         */
        fun chooseSnListener(): Observable<Boolean> = Observable.create { emitter -> chooseSnObservableEmitter = emitter }

        /**
         * 退出登录
         */
        var logoutRefreshObservableEmitter: ObservableEmitter<Boolean>? = null

        /**
         * Same pattern as chooseSnListener: the last subscriber's emitter is kept in
         * logoutRefreshObservableEmitter, and a later subscribe overwrites it.
         */
        fun logoutListener(): Observable<Boolean> = Observable.create { emitter ->
            logoutRefreshObservableEmitter = emitter
        }
    }

    /**
     * 4个页面
     */
    private val homeFragment: HomeFragment by lazy { HomeFragment.newInstance() }
    private val deviceFragment: DeviceFragment by lazy { DeviceFragment.newInstance() }
    private val defenseFragment: DefenseFragment by lazy { DefenseFragment.newInstance() }
    private val personalFragment: PersonalFragment by lazy { PersonalFragment.newInstance() }

    /**
     * viewpager
     */
    private val fragmentList = ArrayList<MainFragment>()
    /**
     * Building the adapter fills fragmentList as a side effect, so the list stays empty until this
     * lazy value is first read, which initData does during onCreate. The order (0 home, 1 device,
     * 2 defense, 3 personal) must match the indices used by MyCallBackListener and by onResume's
     * jump to page 0. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches
     * RESUMED; the others stop at STARTED.
     */
    private val fragmentAdapter: MyFragmentAdapter by lazy {
        fragmentList.add(homeFragment)
        fragmentList.add(deviceFragment)
        fragmentList.add(defenseFragment)
        fragmentList.add(personalFragment)
        MyFragmentAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList)
    }
    private val listener: MyCallBackListener by lazy { MyCallBackListener() }

    internal val notifyUtils: NotifyUtils by lazy { NotifyUtils() }

    /**
     * 提示通知未打开
     */
    private val notifyDialog: ConfirmDialog by lazy {
        // Confirming opens the system notification settings through notifyUtils; the dialog is
        // built lazily, only when onCreate finds notifications disabled.
        ConfirmDialog(this, getString(R.string.notification_disenabled)) { notifyUtils.jumpNotifySet(this) }
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall in the toast branch.
     */
    var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_main)
        // Kept in a field so onDestroy and MyNetworkCallback.onLost can reuse it.
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop there is no NetworkCallback, so a receiver listens for connectivity
            // and Wi-Fi broadcasts instead. onCreate sets only one of networkReceiver and
            // networkCallback, and onDestroy unregisters whichever is non-null.
            networkReceiver = MyNetworkReceiver(connectivityManager!!, this)
            val socketfilter = IntentFilter()

            socketfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            socketfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            socketfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            registerReceiver(networkReceiver, socketfilter)
        } else {
            networkCallback = MyNetworkCallback(this)
            // The callback methods run off the main thread, which is why the socket check inside
            // them is posted with runOnUiThread.
            connectivityManager!!.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback!!)
        }
        init()
        if (!notifyUtils.isNotificationEnabled(this)) notifyDialog.dialog.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        dialogCheck()
        // Elvis binds tighter than the comparison, so this reads (messageNum ?: 0) > 0: a null
        // count hides the dot, as does 0.
        myBottomLayout.setDefenseDotVisiable(UserHomeCache.messageNum ?: 0 > 0)
        // App.goToPageOne is a one-shot request; it is reset before switching so the next resume
        // keeps whatever page the user is on.
        if (App.goToPageOne) {
            App.goToPageOne = false
            vViewPager.currentItem = 0
        }
    }

    override fun onConnectSnSuccess() {
        super.onConnectSnSuccess()
        // A gateway connection refreshes every fragment and the defense alarm state, whereas
        // onConnectIdentifySuccess only asks the fragments for their base data.
        refreshAllData()
    }

    override fun onConnectIdentifySuccess() {
        super.onConnectIdentifySuccess()
        refreshBaseData()
    }

    private fun refreshBaseData() {
        fragmentAdapter.refreshBaseData()
    }

    private fun refreshAllData() {
        fragmentAdapter.refreshData()
        // The dot is shown if any returned mode has hasNewWar set. For modes [false, true] the
        // filter keeps one element, so hasAlarm is true and the defense fragment receives the same
        // value. Errors are only logged, leaving the dot as it was.
        DevListApi.getDefenseWarModeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    val hasAlarm = it.filter { mode -> mode.hasNewWar }.isNotEmpty()
                    myBottomLayout.setDefenseDotVisiable(hasAlarm)
                    defenseFragment.switchGateway(hasAlarm)
                }, { Log.e("MainActivity", "getDefenseWarModeList", it) })
    }

    private fun init() {
        initOnline()
        initData()
        initListener()
        StarSocketCheck()
        vDrag.setOnClickListener { VoiceActivity::class.start(this) }
        // Denial only produces a long toast; nothing here waits on the permission result.
        RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe {
            if (!it) ToastUtils.showLongToast("打开获取手机状态权限以使用基本通知功能")
        }
        // A gateway switch signalled through the companion emitter triggers the same full refresh
        // as a socket connection.
        chooseSnListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { refreshAllData() }
        // On logout the home, device and defense fragments are reset, the personal page's count
        // goes to 0 and the dot is hidden.
        logoutListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    personalFragment.refreshNum = 0
                    homeFragment.logout()
                    deviceFragment.logout()
                    defenseFragment.logout()
                    myBottomLayout.setDefenseDotVisiable(false)
                }
        //监听业务处理完成，消除红点
        UserHomeCache.messageNumListener().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { myBottomLayout.setDefenseDotVisiable(it > 0) }
        // The defense dot has several writers: the message count, this fragment stream, the war
        // mode list, command results and logout. Whichever emits last decides its visibility.
        defenseFragment.newMessageObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { myBottomLayout.setDefenseDotVisiable(it) }
        // bindToLifecycle, subscribed here during onCreate, ends at onDestroy like the other
        // streams. Responses carrying an error are ignored. A non-empty warTime for the device
        // state only ever turns the dot on, never off.
        DefenseCmdResApi.getDefenseCmdRes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    if (it.e != null) return@subscribe
                    it.data?.let { result -> if (DefenseMode.warTime(result.dev_state).isNotEmpty()) myBottomLayout.setDefenseDotVisiable(true) }
                }
    }

    /**
     * 切换检测当前网关有是否在线
     */
    private fun initOnline() {
        // Starts from the cached gateway state. Each emission from YaGateway.online() then writes
        // the cache back and toggles the offline banner.
        layoutOnline.visibility = if (YaGateway.isOnline) View.GONE else View.VISIBLE
        YaGateway.online()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    YaGateway.isOnline = it
                    layoutOnline.visibility = if (it) View.GONE else View.VISIBLE
                }
    }

    fun initMenuFragment() {
    }

    fun initData() {
        vViewPager.adapter = fragmentAdapter
        // With four pages, a limit of 3 keeps every created page attached whichever page is
        // current, so swiping does not rebuild fragments.
        vViewPager.offscreenPageLimit = 3
    }

    private fun initListener() {
        myBottomLayout.setOnCallbackListener(listener)
        vViewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Both swipes and tab clicks land here, keeping the bottom bar in step with the pager's
        // current index.
        myBottomLayout.setResidAndColor(vViewPager.currentItem)
    }

    /**
     * 底部导航的回调监听
     */
    private inner class MyCallBackListener : MyBottomLayout.ICallbackListener {
        /**
         * Maps tab view ids to pager indices and ignores any other id; setting currentItem then
         * reaches onPageSelected, which updates the bar.
         */
        override fun click(i: Int) {
            when (i) {
                R.id.vMain -> vViewPager.currentItem = 0
                R.id.vDevice -> vViewPager.currentItem = 1
                R.id.vDefense -> vViewPager.currentItem = 2
                R.id.vPersonal -> vViewPager.currentItem = 3
                else -> {
                }
            }
        }
    }

    /**
     * viewpager 适配器
     */
    private inner class MyFragmentAdapter(
        fm: FragmentManager,
        behavior: Int,
        val fragmentList: ArrayList<MainFragment>
    ) : FragmentPagerAdapter(fm, behavior) {

        override fun getItem(position: Int): MainFragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Forwards to every fragment in list order. This list is the same instance as the
         * activity's fragmentList, so onDestroy clearing it empties the adapter too.
         */
        fun refreshData() {
            fragmentList.forEach { it.refreshData() }
        }

        fun refreshBaseData() {
            fragmentList.forEach { it.refreshBaseData() }
        }
    }

    override fun onDestroy() {
        // Unregisters the network watcher onCreate installed, detaches from the pager and empties
        // the shared fragment list before the base class tears down.
        networkReceiver?.let { unregisterReceiver(it) }
        networkCallback?.let { connectivityManager!!.unregisterNetworkCallback(it) }
        vViewPager.removeOnPageChangeListener(this)
        fragmentList.clear()
        Dispose()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. A first press at t=10000 with exitTime 0 shows the
            // toast and stores 10000. A second at t=11500 gives 1500, so both local socket clients
            // disconnect and the activity finishes, while a press at t=12500 would toast again.
            // The key event is consumed in both branches.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                SocketApiManager.socketClient.localSocketClient.disconnect()
                WifiSocketApiManager.wifiSocketClient.localSocketClient.disconnect()
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private class MyNetworkReceiver(private val connectivity: ConnectivityManager, private val mainActivity: MainActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Runs on every connectivity or Wi-Fi broadcast. Only the availability of the active
            // network decides YaNetwork.isOnline; the Wi-Fi or mobile type is only logged.
            val networkInfo = connectivity.activeNetworkInfo
            if (networkInfo != null && networkInfo.isAvailable) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) Log.e("NETSTATUE", "当前网络状态为-wifi")
                else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) Log.e("NETSTATUE", "当前网络状态为-mobile")
                YaNetwork.isOnline = true
                // The check is posted to the UI thread and runs only when the top activity is a
                // ReconnectionActivity not already showing its wait dialog.
                val topActivity = (mainActivity.application as App).topActivity!!
                topActivity.runOnUiThread {
                    if (topActivity is ReconnectionActivity && topActivity.isShowWaitDialog().not()) {
                        Log.e("Receiver", "checkSocketConnect")
                        topActivity.checkSocketConnect()
                    }
                }
            } else {
                Log.e("NETSTATUE", "无网络连接")
                YaNetwork.isOnline = false
            }
        }
    }

    private class MyNetworkCallback(private val mainActivity: MainActivity) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
            super.onAvailable(network)
            Log.e("lzp", "onAvailable")
            // Online here requires a public host name to resolve through this network. An
            // UnknownHostException marks the app offline, while an empty result leaves the flag
            // unchanged.
            try {
                if (network!!.getAllByName("www.baidu.com").isNotEmpty()) {
                    YaNetwork.isOnline = true
                }
            } catch (e: UnknownHostException) {
                YaNetwork.isOnline = false
            }
            // The first onAvailable after registration only sets registered, so the socket check
            // runs just for later availability reports.
            if (mainActivity.registered) {
                val topActivity = (mainActivity.application as App).topActivity
                topActivity?.runOnUiThread {
                    if (topActivity is ReconnectionActivity && topActivity.isShowWaitDialog().not()) {
                        Log.e("NetworkCallback", "checkSocketConnect")
                        topActivity.checkSocketConnect()
                    }
                }
            }
            mainActivity.registered = true
        }

        override fun onLosing(network: Network?, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            Log.e("lzp", "onLosing")
            // Losing means the network is about to drop, so the flag is cleared before onLost
            // arrives.
            YaNetwork.isOnline = false
        }

        override fun onLost(network: Network?) {
            super.onLost(network)
            Log.e("lzp", "onLost")
            val activeInfo = mainActivity.connectivityManager?.activeNetworkInfo
            // Another network may still be active, so the app is marked offline only when no
            // active network is connected.
            if (activeInfo == null || !activeInfo.isConnected) YaNetwork.isOnline = false
        }

        override fun onUnavailable() {
            super.onUnavailable()
            Log.e("lzp", "onUnavailable")
            YaNetwork.isOnline = false
        }

        override fun onCapabilitiesChanged(network: Network?, networkCapabilities: NetworkCapabilities?) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            Log.e("lzp", "onCapabilitiesChanged")
            // Only validated Wi-Fi or cellular networks set the flag; this method never clears it,
            // leaving that to the loss callbacks.
            if (networkCapabilities!!.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
//                    当前网络状态为-wifi
                    YaNetwork.isOnline = true
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
//                    当前网络状态为-移动网络
                    YaNetwork.isOnline = true
                }
            }
        }

        override fun onLinkPropertiesChanged(network: Network?, linkProperties: LinkProperties?) {
            super.onLinkPropertiesChanged(network, linkProperties)
            Log.e("lzp", "onLinkPropertiesChanged")
        }
    }

    /**
     * Assigned in onCreate and read afterwards by onDestroy and onLost.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkReceiver: MyNetworkReceiver? = null
    private var networkCallback: MyNetworkCallback? = null
    /**
     * Read and set by MyNetworkCallback.onAvailable to skip the socket check on the first
     * availability report.
     */
    var registered = false
}
