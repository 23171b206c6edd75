/*
 * Builds the WiFi device lists the app shows and wraps each WiFi-device socket command. A device
 * list is either taken from UserHomeCache, when its dev_ver matches App.wifi_devList_ver, or
 * fetched and converted into DevListResult beans. getWifiLocalDevList zips that list with the
 * status map from WifiDevStatusApi and merges each device's status into a LocalDevInfo. The two
 * shared Observable fields hold one pending pair of sources between calls and are cleared once the
 * zip emits or fails. The screen-specific getters only filter out hidden devices or copy lists,
 * and each nested object pairs one api name with a payload passed to fetch, or uses onlyFetch with
 * no payload.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.bind.BindInfoMode
import com.belnovio.smarthome.bean.device.AddWiFiResult
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevSignalInfo
import com.belnovio.smarthome.bean.device.DevSignalResResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.device.NewMacResult
import com.belnovio.smarthome.bean.gateway.ShareResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.bean.ScanAddResult
import com.belnovio.smarthome.wifisocket.bean.WifiDevListResult
import com.belnovio.smarthome.wifisocket.bean.WifiDevModifyInfo
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerChange
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerResult
import com.belnovio.smarthome.wifisocket.bean.WifiDiagnosisInfo
import com.belnovio.smarthome.wifisocket.bean.WifiLightStateResult
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDevStatusApi
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton over WifiSocketApi whose own api value is getDevice_wifi; the nested objects below
 * each override api with a different command name.
 */
object WIfiDevListApi : WifiSocketApi() {
    /**
     * getDevIconUrl joins prefix, picture name and a state suffix; for dev_pic "lamp" and isOpen
     * false the result ends in "lamp_off.png", and a null dev_pic is interpolated as the text
     * null.
     */
    const val IMG_PREFIX = "http://auth.smarthome.example/file/img/dev_pic/"
    const val IMG_SUFFIX_OFF = "_off.png"
    const val IMG_SUFFIX_ON = "_on.png"
    /**
     * Level codes compared as strings in getLevelName: "1" maps to the level_1 resource and "2" to
     * the level_3 resource; any other value, including an empty string, gets the unknown-level
     * text.
     */
    const val LEVEL_MANAGER = "1"
    const val LEVEL_MEMBER = "2"

    /**
     * Both fields are set lazily by getWifiLocalDevList so calls made before the zip emits reuse
     * the same source Observables; they are nulled on emission or error so the next call builds
     * fresh ones.
     */
    var wifiOriginaldevList: Observable<DevListResult>? = null
    var wifiDevStatusObservable: Observable<HashMap<String, Any>>? = null

    fun getLevelName(level: String): String {
        val resources = App.instance.resources
        return when (level) {
            LEVEL_MANAGER -> resources.getString(R.string.member_manager_level_1)
            LEVEL_MEMBER -> resources.getString(R.string.member_manager_level_3)
            else -> resources.getString(R.string.member_manager_level_unknown)
        }
    }

    fun getDevIconUrl(dev_pic: String?, isOpen: Boolean = true): String =
            "$IMG_PREFIX$dev_pic${if (isOpen) IMG_SUFFIX_ON else IMG_SUFFIX_OFF}"

    /**
     * 获取WiFiSocket设备列表
     */
    fun getWifiDevList(): Observable<DevListResult> = if (UserHomeCache.wifiDevList != null && App.wifi_devList_ver == UserHomeCache.wifiDevList?.dev_ver) {
        // Cache hit: a cached list exists and its dev_ver equals the app-wide version, e.g. both
        // "5"; if the app version moves to "6" the else branch fetches again.
        UserHomeCache.wifiDevListObservable
    } else {
        // The request payload is an empty Any, so only the api name of this object selects the
        // command.
        fetch(Any(), WifiDevListResult::class.java)
                // caches the list (the check above reads it) and records its version
                .doOnNext(WifiDevListStoreConsumer)
                .map {
                    // Converts the socket result into the generic DevListResult, keeping dev_ver
                    // so later version checks can compare it.
                    val devList = DevListResult()
                    devList.dev_ver = it.dev_ver
                    devList.dev_list = getWifiDevListBean(it.dev_list)
                    devList
                }
    }

    /**
     * Copies each WiFi bean into a new DevListBean in the same order; an empty input gives an
     * empty list. room_id is filled from wifidev and model from wifi_dev_level, so readers of
     * those fields get the WiFi values.
     */
    fun getWifiDevListBean(wifiList: java.util.ArrayList<WifiDevListResult.WifiDevListBean>): ArrayList<DevListResult.DevListBean> = run {
        val devListResult = ArrayList<DevListResult.DevListBean>()
        wifiList.forEachIndexed { i, _ ->
            val devListBean = DevListResult.DevListBean()
            devListBean.mac = wifiList[i].mac
            devListBean.dev_name = wifiList[i].dev_name
            devListBean.pic = wifiList[i].pic
            devListBean.dev_type = wifiList[i].dev_type
            devListBean.dev_port = wifiList[i].dev_port
            devListBean.is_hide = wifiList[i].is_hide
            devListBean.dev_id = wifiList[i].dev_id
            devListBean.room_id = wifiList[i].wifidev
            devListBean.model = wifiList[i].wifi_dev_level
            devListResult.add(devListBean)
        }
        devListResult
    }

    /**
     * Unlike getWifiDevList, the cache path here also needs UserHomeCache.wifiLocalDev to be
     * non-null before it reuses the cached LocalDevInfo Observable.
     */
    fun getWifiLocalDevList(): Observable<ArrayList<LocalDevInfo>> = if (UserHomeCache.wifiDevList != null && UserHomeCache.wifiLocalDev != null && App.wifi_devList_ver == UserHomeCache.wifiDevList?.dev_ver) {
        UserHomeCache.wifiLocalDevInfoObservable
    } else {
        // Only created when no earlier call left one pending, so overlapping calls share a single
        // status request.
        if (wifiDevStatusObservable == null) {
            wifiDevStatusObservable = WifiDevStatusApi.getWifiDevStateList()
        }
        if (wifiOriginaldevList == null) {
            wifiOriginaldevList = getWifiDevList()
        }
        // zip pairs the first list with the first status map, so one merged list is produced per
        // pair of emissions.
        Observable.zip(wifiOriginaldevList!!, wifiDevStatusObservable!!,
                BiFunction<DevListResult, HashMap<String, Any>, ArrayList<LocalDevInfo>> { devList, devState ->
                    devListStateMerge(devList.dev_list, devState)
                })
                .doOnError {
                    // Clearing on error lets the next call retry with new sources instead of
                    // reusing a failed one.
                    wifiDevStatusObservable = null
                    wifiOriginaldevList = null
                }
                .doOnNext {
                    // Cleared after success too, so a later call issues new requests rather than
                    // replaying these sources.
                    wifiDevStatusObservable = null
                    wifiOriginaldevList = null
                }
    }

    @Throws(JSONException::class)
    fun devListStateMerge(devList: java.util.ArrayList<DevListResult.DevListBean>, devState: java.util.HashMap<String, Any>): ArrayList<LocalDevInfo> = run {
        val devLocalList = ArrayList<LocalDevInfo>()
        // The inner run returns the mapped list and apply appends it to devLocalList, so output
        // order matches devList.
        run {
            devList.map {
                LocalDevInfo(HashMap<String, Any>(), DevListResult.DevListBean()).apply {
                    this.devListBean = it
                    this.devListBean.timingSocketResult = null
                    val status = devState[devListBean.dev_id.toString()]
                    if (status != null) {
                        this.cmd = toHashMap(Gson().toJson(status))
                    } else {
                        // Devices with no entry under their dev_id in the state map get
                        // the device mode's default command, so cmd is set for every device.
                        this.cmd = getDeviceMode().getDefaultCmd()
                    }
                }
            }
        }.apply {
            devLocalList.addAll(this)
        }
        devLocalList
    }

    /**
     * Keeps shortcut entries that match a device in allDevList by dev_id, copying that device's
     * cmd. A shortcut with no match is dropped; if two devices share its dev_id, the same shortcut
     * object is added twice and ends with the last match's cmd.
     */
    fun shortcutDevStateMerge(devList: java.util.ArrayList<LocalDevInfo>, allDevList: java.util.ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> = run {
        val shortcutDevOriginList = devList//获取到得只有设备id的快捷列表
        val allDevLocalList = allDevList//获取的完整的 设备列表
        val shortcutDevLocalList = ArrayList<LocalDevInfo>()
        shortcutDevOriginList.forEach { shortcutDev ->
            allDevLocalList.filter {
                shortcutDev.devListBean.dev_id == it.devListBean.dev_id
            }.forEach {
                shortcutDev.cmd = it.cmd
                shortcutDevLocalList.add(shortcutDev)
            }
        }
        shortcutDevLocalList
    }

    /**
     * Shared base for the control, quick, shortcut and music lists.
     */
    private fun getHideLocalDevList(): Observable<ArrayList<LocalDevInfo>> = getWifiLocalDevList()
            .map {
                val hideLocalDevList = ArrayList<LocalDevInfo>()
                // Only an is_hide of exactly "1" removes a device; null, "0" or any other value
                // keeps it.
                it.filterTo(hideLocalDevList) { dev -> dev.devListBean.is_hide != "1" }
                hideLocalDevList
            }

    /**
     * Returns a new ArrayList holding the same LocalDevInfo objects, so callers can change the
     * list without touching the filtered one.
     */
    fun getControllDevList(): Observable<ArrayList<LocalDevInfo>> = getHideLocalDevList()
            .map {
                val newList = ArrayList<LocalDevInfo>()
                newList.addAll(it)
                newList
            }

    /**
     * Unlike getControllDevList, returns the filtered list itself without a copy.
     */
    fun getControllWiFiDevList(): Observable<ArrayList<LocalDevInfo>> = getHideLocalDevList()

    /**
     * Same result shape as getControllDevList: a fresh list of the visible devices.
     */
    fun getQuickDevList(): Observable<ArrayList<LocalDevInfo>> = getHideLocalDevList()
            .map {
                val newList = ArrayList<LocalDevInfo>()
                newList.addAll(it)
                newList
            }

    /**
     * Logs at error level on every call, then returns a copied list of visible devices.
     */
    fun getQuickControllDevList(): Observable<ArrayList<LocalDevInfo>> = run {
        Log.e("DevStatusApi---->", "getQuickControllDevList")
        getHideLocalDevList()
                .map {
                    val newList = ArrayList<LocalDevInfo>()
                    newList.addAll(it)
                    newList
                }
    }

    /**
     * Uses the plain bean list with hidden devices included; toMutableList gives a new ArrayList
     * on the JVM, so the cast holds.
     */
    fun getDefenseDevList(): Observable<ArrayList<DevListResult.DevListBean>> = getWifiDevList()
            .map {
                it.dev_list.toMutableList() as ArrayList<DevListResult.DevListBean>
            }

    /**
     * Returns the filtered visible-device list directly, like getControllWiFiDevList.
     */
    fun getShortcutDevList(): Observable<ArrayList<LocalDevInfo>> = getHideLocalDevList()

    /**
     * Copies the visible devices into a new list through toMutableList.
     */
    fun getMusicList(): Observable<ArrayList<LocalDevInfo>> = getHideLocalDevList()
            .map {
                it.toMutableList() as ArrayList<LocalDevInfo>
            }

    /**
     * Scene steps use the unfiltered merged list, so hidden devices are included here.
     */
    fun getSceneStepDevList(): Observable<ArrayList<LocalDevInfo>> = run {
        Log.e("DevStatusApi---->", "getSceneStepDevList")
        getWifiLocalDevList()
                .map {
                    val newDevList = ArrayList<LocalDevInfo>()
                    newDevList.addAll(it)
                    newDevList
                }
    }

    /**
     * Conditions also take every merged device, hidden ones included, as a copied list.
     */
    fun getConditionDevList(): Observable<ArrayList<LocalDevInfo>> = run {
        Log.e("DevStatusApi---->", "getConditionDevList")
        getWifiLocalDevList()
                .map {
                    val newDevList = ArrayList<LocalDevInfo>()
                    newDevList.addAll(it)
                    newDevList
                }
    }

    /**
     * Triggers take the same unfiltered copy as scene steps and conditions.
     */
    fun getTriggerDevList(): Observable<ArrayList<LocalDevInfo>> = run {
        Log.e("DevStatusApi---->", "getTriggerDevList")
        getWifiLocalDevList()
                .map {
                    val newDevList = ArrayList<LocalDevInfo>()
                    newDevList.addAll(it)
                    newDevList
                }
    }

    /**
     * 获取可以被绑定的wifi设备列表
     */
    fun getCanBindDevList(): Observable<ArrayList<DevListResult.DevListBean>> = getWifiDevList()
            .map {
                val newDevList = ArrayList<DevListResult.DevListBean>()
                newDevList.addAll(it.dev_list)
                newDevList
            }

    @Throws(JSONException::class)
    private fun toHashMap(json: String) = run {
        val hashMap = HashMap<String, Any>()
        val jsonObject = JSONObject(json)
        val iterator_keys = jsonObject.keys()
        while (iterator_keys.hasNext()) {
            val key = iterator_keys.next().toString().replace("\"", "", true)
            val value = jsonObject.get(key).toString().replace("\"", "", true)
            hashMap[key] = value
        }
        hashMap
    }

    /*============================= api接口 =============================*/

    fun getDevIcon(dev_type: String): Observable<ArrayList<String>> = DevicePic.getDevPic(dev_type)

    /**
     * Each of these wrappers forwards to one nested object below, which builds that command's
     * payload and makes the request.
     */
    fun modifyDevice(deviceList: ArrayList<LocalDevInfo>): Observable<ArrayList<WifiDevModifyInfo>> = WifiDeviceModify.modify(deviceList)

    fun deleteDevice(device_id: String, delLevel: Boolean): Observable<Any> = WifiDeviceDelete.delete(device_id, delLevel)

    fun EditeDevice(device_id: String, dev_name: String, is_hide: String, pic: String): Observable<WifiDevModifyInfo> = WifiEditDevice.edite(device_id, dev_name, is_hide, pic)

    fun DeviceVersion(device_id: String): Observable<WifiDevVerResult> = WifiDeviceVersionApi.getDeviceVersion(device_id)

    fun DeviceSharCode(device_id: String): Observable<ShareResult> = WifiDeviceShareApi.getShareCode(device_id)

    fun ScanAddDevice(rand_code: String): Observable<ScanAddResult> = WifiDeviceScanAddApi.scanAdd(rand_code)

    fun DeviceUpdata(device_id: String): Observable<Any> = WifiDeviceUpdateApi.wifiDeviceUpdate(device_id)

    fun getDeviceUser(device_id: String): Observable<WifiUserListResult> = WifiGetUserApi.getUser(device_id)

    fun deleteUser(device_id: String, members: String): Observable<Any> = WifiDeleteUserApi.deleteUser(device_id, members)

    fun joinGroup(device_id: String): Observable<Any> = WifiJoinGroupApi.joinGroup(device_id)

    fun wifiDevVerChange(): Observable<IPair<WifiDevVerChange>> = wifiDevVerChangeApi.devVerChange()

    fun wifiSwitchLight(device_id: String, state: Boolean): Observable<Any> = WifiLight.open(device_id, state)

    fun wifiLigehtState(): Observable<IPair<WifiLightStateResult>> = wifiLightState.getState()

    fun wifiDeviceDiagnosis(device_id: String): Observable<WifiDiagnosisInfo> = WifiDiagnosis.diagnosisDevice(device_id)

    fun intoNet(): Observable<Any> = IntoNet.into()

    fun stopIntoNet(): Observable<Any> = IntoNet.stopInto()

    fun addNewDevNotify(): Observable<IPair<NewMacResult>> = WifiNewDev.add()

    fun addWiFiNewDevice(mac: String): Observable<AddWiFiResult> = NewDevWiFi.add(mac)

    fun signal(): Observable<ArrayList<DevSignalInfo>> = DevSignal.getSignal()

    fun signalRes(): Observable<IPair<DevSignalResResult>> = DevSignalRes.res()

    fun getBindList(): Observable<ArrayList<BindInfoMode>> = BindDevList.getList()

    fun addBind(bindIdList: List<String>): Observable<Any> = AddBind.add(bindIdList)

    fun editBind(bindInfoMode: BindInfoMode): Observable<Any> = EditBind.edit(bindInfoMode)

    fun deleteBind(bind_id: String): Observable<Any> = DeleteBind.delete(bind_id)

    /*============================= api =============================*/

    override val api = "getDevice_wifi"

    //------------------------------------静态类---------------------------------

    //一键入网
    private object IntoNet : SocketApi() {
        /**
         * Start and stop go to the same dev_net_cmd api and differ only by cmd, "1" here and "0"
         * in stopInto.
         */
        fun into(): Observable<Any> = hashMapOf<String, Any>("cmd" to "1")
                .let { fetch<Any>(it) }

        fun stopInto(): Observable<Any> = hashMapOf<String, Any>("cmd" to "0")
                .let { fetch<Any>(it) }

        override val api = "dev_net_cmd"
    }

    //监听有新设备加入网络
    private object WifiNewDev : WifiSocketApi() {
        /**
         * onlyFetch sends no payload and yields IPair values for this notice api.
         */
        fun add(): Observable<IPair<NewMacResult>> = onlyFetch<NewMacResult>()

        override val api = "notice_add_dev_wifi"
    }

    //添加新设备到网络
    private object NewDevWiFi : SocketApi() {
        /**
         * The mac string is the whole payload for adding a newly found device.
         */
        fun add(mac: String): Observable<AddWiFiResult> = hashMapOf<String, Any>("mac" to mac)
                .let { fetch<AddWiFiResult>(it) }

        override val api = "add_wifi_dev"
    }

    //设备信号强度
    private object DevSignal : SocketApi() {
        /**
         * Empty Any payload; the result is typed as a list of signal entries.
         */
        fun getSignal(): Observable<ArrayList<DevSignalInfo>> = Any()
                .let { fetch<ArrayList<DevSignalInfo>>(it) }

        override val api = "get_device_signal"
    }

    //设备信号强度返回
    object DevSignalRes : SocketApi() {
        /**
         * Like WifiNewDev, uses onlyFetch with no payload for the signal result api.
         */
        fun res(): Observable<IPair<DevSignalResResult>> = onlyFetch<DevSignalResResult>()

        override val api = "dev_signal_res"
    }

    //获取绑定列表
    object BindDevList : SocketApi() {
        /**
         * Empty payload; the result is typed as the list of bind entries.
         */
        fun getList(): Observable<ArrayList<BindInfoMode>> = Any()
                .let { fetch<ArrayList<BindInfoMode>>(it) }

        override val api = "getBindList"
    }

    //添加绑定
    object AddBind : SocketApi() {
        /**
         * The id list itself is the payload, not a map with a named key.
         */
        fun add(bindIdList: List<String>): Observable<Any> = bindIdList
                .let { fetch<Any>(it) }

        override val api = "addBindList"
    }

    //编辑绑定
    object EditBind : SocketApi() {
        /**
         * The whole BindInfoMode bean is passed as the payload.
         */
        fun edit(bindInfoMode: BindInfoMode): Observable<Any> = bindInfoMode
                .let { fetch<Any>(it) }

        override val api = "edit_bind"
    }

    //删除绑定
    object DeleteBind : SocketApi() {
        /**
         * Removes one bind entry identified by bind_id.
         */
        fun delete(bind_id: String): Observable<Any> = hashMapOf<String, Any>("bind_id" to bind_id)
                .let { fetch<Any>(it) }

        override val api = "delete_bind"
    }

    //设备图标配置
    private object DevicePic : SocketApi() {
        /**
         * The class token is the raw ArrayList class, since generics are erased at runtime, so the
         * element type is not carried by it.
         */
        fun getDevPic(dev_type: String): Observable<ArrayList<String>> = hashMapOf<String, Any>("dev_type" to dev_type)
                .let { fetch(it, ArrayList<String>().javaClass) }

        override val api = "getDevPic"
    }

    //Wifi设备修改
    private object WifiDeviceModify : WifiSocketApi() {
        /**
         * Builds one WifiDevModifyInfo per device from its bean's id, name, hide flag and picture,
         * keeping input order, and sends the whole list in one request.
         */
        fun modify(deviceList: ArrayList<LocalDevInfo>): Observable<ArrayList<WifiDevModifyInfo>> = (ArrayList<WifiDevModifyInfo>() as MutableList<WifiDevModifyInfo>)
                .apply {
                    deviceList.forEach {
                        WifiDevModifyInfo().apply {
                            this.dev_id = it.devListBean.dev_id
                            this.dev_name = it.devListBean.dev_name
                            this.is_hide = it.devListBean.is_hide
                            this.pic = it.devListBean.pic
                        }.let { this.add(it) }
                    }
                }
                .let { fetch(it, ArrayList<WifiDevModifyInfo>().javaClass) }

        /**
         * Same api name as WifiEditDevice below; this one sends a list and that one a single map.
         */
        override val api = "dev_edit_wifi"
    }

    //Wifi编辑设备
    private object WifiEditDevice : WifiSocketApi() {
        /**
         * Sends one device's edited name, hide flag and picture as a flat map under dev_edit_wifi.
         */
        fun edite(device_id: String, dev_name: String, is_hide: String, pic: String): Observable<WifiDevModifyInfo> = hashMapOf<String, Any>(
                "is_hide" to is_hide,
                "dev_id" to device_id,
                "dev_name" to dev_name,
                "pic" to pic
        )
                .let { fetch<WifiDevModifyInfo>(it) }

        override val api = "dev_edit_wifi"
    }

    //Wifi设备删除
    private object WifiDeviceDelete : WifiSocketApi() {
        /**
         * The delete key is added only when delLevel is true; otherwise the payload carries dev_id
         * alone.
         */
        fun delete(device_id: String, delLevel: Boolean): Observable<Any> = hashMapOf<String, Any>()
                .apply {
                    if (delLevel) {
                        this["delete"] = "1"
                    }
                    this["dev_id"] = device_id
                }.let { fetch<Any>(it) }

        override val api = "delete_dev_wifi"
    }

    //Wifi设备固件版本
    private object WifiDeviceVersionApi : WifiSocketApi() {
        /**
         * Asks for one device's firmware version by dev_id.
         */
        fun getDeviceVersion(device_id: String): Observable<WifiDevVerResult> = hashMapOf<String, Any>("dev_id" to device_id)
                .let { fetch<WifiDevVerResult>(it) }

        override val api = "getDevVer_wifi"
    }

    //Wifi设备固件升级
    private object WifiDeviceUpdateApi : WifiSocketApi() {
        /**
         * Starts a firmware update on one device, sending only its dev_id.
         */
        fun wifiDeviceUpdate(device_id: String): Observable<Any> = hashMapOf<String, Any>("dev_id" to device_id)
                .let { fetch<Any>(it) }

        override val api = "devOta_wifi"
    }

    //获取Wifi设备分享码
    private object WifiDeviceShareApi : WifiSocketApi() {
        /**
         * Requests a share code for the given dev_id.
         */
        fun getShareCode(device_id: String): Observable<ShareResult> = hashMapOf<String, Any>("dev_id" to device_id)
                .let { fetch<ShareResult>(it) }

        override val api = "share_auth_wifi"
    }

    //Wifi扫码添加设备
    private object WifiDeviceScanAddApi : WifiSocketApi() {
        /**
         * Sends the scanned rand_code as the only field.
         */
        fun scanAdd(rand_code: String): Observable<ScanAddResult> = hashMapOf<String, Any>(
                "rand_code" to rand_code
        ).let { fetch<ScanAddResult>(it) }

        override val api = "scan_add_dev_wifi"
    }

    //获取Wifi设备成员
    private object WifiGetUserApi : WifiSocketApi() {
        /**
         * Asks for the member list of one device.
         */
        fun getUser(device_id: String): Observable<WifiUserListResult> = hashMapOf<String, Any>(
                "dev_id" to device_id
        ).let { fetch<WifiUserListResult>(it) }

        override val api = "get_user_wifi"
    }

    //删除Wifi设备成员
    private object WifiDeleteUserApi : WifiSocketApi() {
        fun deleteUser(device_id: String, members: String): Observable<Any> = hashMapOf<String, Any>()
                .apply {
                    // members must be the text of a JSON array such as ["a","b"]; malformed or
                    // non-array text throws here, before fetch is reached.
                    val jsonArray = JsonParser().parse(members).asJsonArray
                    this["dev_id"] = device_id
                    this["members"] = jsonArray
                }
                .let { fetch<Any>(it) }

        override val api = "del_member_wifi"
    }

    //申请加入Wifi设备群组
    private object WifiJoinGroupApi : WifiSocketApi() {
        /**
         * Requests to join the device group identified by dev_id.
         */
        fun joinGroup(device_id: String): Observable<Any> = hashMapOf<String, Any>(
                "dev_id" to device_id
        ).let { fetch<Any>(it) }

        override val api = "join_group_wifi"
    }

    //获取设备固件更新通知
    object wifiDevVerChangeApi : WifiSocketApi() {
        /**
         * Uses onlyFetch with no payload for the firmware-version change notice.
         */
        fun devVerChange(): Observable<IPair<WifiDevVerChange>> = onlyFetch<WifiDevVerChange>()

        override val api = "changeDevVerNotice_wifi"
    }

    //控制设备灯开关
    private object WifiLight : WifiSocketApi() {
        /**
         * This object declares its api before its method; the order does not affect the request.
         */
        override val api = "set_pilot_lamp_wifi"

        /**
         * state true sends cmd "open", false sends "close", together with dev_id.
         */
        fun open(device_id: String, state: Boolean): Observable<Any> = hashMapOf<String, Any>("dev_id" to device_id)
                .apply {
                    if (state) {
                        this["cmd"] = "open"
                    } else {
                        this["cmd"] = "close"
                    }
                }.let { fetch<Any>(it) }
    }

    //获取设备引导灯状态
    object wifiLightState : WifiSocketApi() {
        /**
         * Reads the pilot lamp state through onlyFetch with no payload.
         */
        fun getState(): Observable<IPair<WifiLightStateResult>> = onlyFetch<WifiLightStateResult>()

        override val api = "get_pilot_lamp_wifi"
    }

    //设备检测
    private object WifiDiagnosis : WifiSocketApi() {
        /**
         * Requests a diagnosis for one device by dev_id.
         */
        fun diagnosisDevice(device_id: String): Observable<WifiDiagnosisInfo> = hashMapOf<String, Any>(
                "dev_id" to device_id
        ).let { fetch<WifiDiagnosisInfo>(it) }

        override val api = "get_diagnosis_wifi"
    }
}
