/*
 * Builds the home's device lists and wraps the device-related socket requests as RxJava
 * Observables. The raw list comes either from UserHomeCache or from a fresh "getDevice" request.
 * getOriginalDevList refetches whenever the gateway's dev_ver differs from the cached list's
 * dev_ver. getOriginalLocalDevList zips that list with device states and timing-socket data into
 * LocalDevInfo items, and it stores the three source observables in public fields. Filtered views
 * stack on top of it: the current user's shield list first, then the hide filter, then a
 * per-screen mapping such as quick, defense, lock or music. Each nested SocketApi object sets its
 * own api name and builds the request body for one command.
 */
package com.belnovio.smarthome.socketapi.devlist

import cn.talrarix.sourdough.etc.ALog

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.bind.BindInfoMode
import com.belnovio.smarthome.bean.device.AddWiFiResult
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevListResult.DevListBean
import com.belnovio.smarthome.bean.device.DevModifyInfo
import com.belnovio.smarthome.bean.device.DevSignalInfo
import com.belnovio.smarthome.bean.device.DevSignalResResult
import com.belnovio.smarthome.bean.device.DevTimingSocketResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.device.NewMacResult
import com.belnovio.smarthome.bean.device.OtaCmdResult
import com.belnovio.smarthome.bean.device.OtaListResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.cache.QuickDeviceCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseDevMode
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.DevStatusApi
import com.belnovio.smarthome.socketapi.cmd.TimingSocketStateApi
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseInfo
import com.belnovio.smarthome.socketapi.permission.PermissionApi

import io.reactivex.Observable

import org.json.JSONObject

object DevListApi : SocketApi() {

    //设备图片前缀
    const val IMG_PREFIX = "http://auth.devicehub.example/file/img/dev_pic/"

    //开
    const val IMG_SUFFIX_ON = "_on.png"

    //关
    const val IMG_SUFFIX_OFF = "_off.png"

    /**
     * Command name used by the fetch calls made directly on DevListApi, such as the device list
     * request; each nested object overrides it with its own name.
     */
    override val api = "getDevice"

    /**
     * Last list observable built by getOriginalLocalDevList; it stays null until that method takes
     * its refetch branch, and the cache branch does not touch it.
     */
    var originaldevList: Observable<DevListResult>? = null

    /**
     * Device-state observable stored on the same refetch path as originaldevList.
     */
    var devStatusObservable: Observable<HashMap<String, Any>>? = null

    /**
     * Timing-socket observable stored on the same refetch path as originaldevList.
     */
    var timingSocketObservable: Observable<ArrayList<DevTimingSocketResult>>? = null

    /**
     * 获取设备图片地址
     */
    fun getDevIconUrl(dev_pic: String, isOpen: Boolean = true): String {
        // For example, dev_pic "abc" gives IMG_PREFIX + "abc_on.png", or IMG_PREFIX +
        // "abc_off.png" when isOpen is false.
        return IMG_PREFIX + dev_pic + (if (isOpen) IMG_SUFFIX_ON else IMG_SUFFIX_OFF)
    }

    /**
     * 获取设备原始数据
     */
    fun getOriginalDevList(): Observable<DevListResult> {
        //如果没有缓存或者设备信息有更新，则重新请求，否则使用缓存
        if (UserHomeCache.gatewayInfo == null || UserHomeCache.devList == null ||
            (UserHomeCache.gatewayInfo?.data_ver?.dev_ver != UserHomeCache.devList?.dev_ver)) {
            ALog.i("getShieldingDevList ==》 InternetDevList}")
            // Sends an empty Any() body; each emitted result passes through
            // OriginalDevListConsumer before OriginalDevListSorter maps it.
            return fetch(Any(), DevListResult::class.java)
                .doOnNext(OriginalDevListConsumer)
                .map(OriginalDevListSorter)
        } else {
            ALog.i("getShieldingDevList ==》 cacheDevList")
            // This branch is reached only when both caches are present and the versions match, for
            // example gateway dev_ver 7 against list dev_ver 7.
            return UserHomeCache.devListObservable
        }
    }

    /**
     * 获取原始设备列表数据，合并设备状态和定时插座信息
     */
    fun getOriginalLocalDevList(): Observable<ArrayList<LocalDevInfo>> {

        // Same version test as getOriginalDevList, plus a refetch when no merged local list has
        // been cached yet.
        if (UserHomeCache.gatewayInfo == null || UserHomeCache.devList == null ||
            (UserHomeCache.gatewayInfo?.data_ver?.dev_ver != UserHomeCache.devList?.dev_ver) ||
            UserHomeCache.localDev == null) {
            // The local val shadows the field of the same name, but inside its own initializer the
            // name still resolves to the object property, so apply stores the observable there.
            val devStatusObservable = DevStatusApi.getDevStateList().apply { devStatusObservable = this }
            val timingSocketObservable = TimingSocketStateApi.getTimingSocketList().apply { timingSocketObservable = this }

            val originalDevList = getOriginalDevList().apply { originaldevList = this }

            // zip emits only after all three sources have emitted, pairing their nth items, and an
            // error from any source ends the stream; doOnError is attached before doOnNext.
            return Observable.zip(originalDevList, devStatusObservable, timingSocketObservable, LocalDevListMerger)
                .doOnError(ResetDevObservablesOnError)
                .doOnNext(SetLocalDevConsumer)

        } else {
            return UserHomeCache.localDevInfoObservable
        }

    }


    /**
     * 合并设备状态和定时信息
     */
    fun devListStateMerge(
        devList: ArrayList<DevListBean>,
        devState: HashMap<String, Any>,
        timingSocketResult: ArrayList<DevTimingSocketResult>
    ): ArrayList<LocalDevInfo> {

        // Returns one new LocalDevInfo per input bean, in input order; an empty devList yields an
        // empty list.
        val newList = ArrayList<LocalDevInfo>()

        newList.addAll(devList.map {
            // The fresh DevListBean is only a placeholder: the next line replaces it with the
            // input bean itself, so the changes below also mutate the caller's beans.
            LocalDevInfo(HashMap(), DevListBean()).also { localDev ->
                localDev.devListBean = it

                // Cleared first so that a device with no match below does not keep timing data
                // from an earlier merge.
                localDev.devListBean.timingSocketResult = null

                // Matches on both dev_type and dev_id; if several entries match, the last one
                // assigned wins.
                timingSocketResult.filter { //如果是定时wifi，则添加定时信息
                    (it.dev_type == localDev.devListBean.dev_type && it.dev_id == localDev.devListBean.dev_id)
                }.forEach {
                    localDev.devListBean.timingSocketResult = it
                }

                // States are keyed by dev_id as a string. A found state is serialized with Gson
                // and flattened by toHashMap, so every value ends up as a string; a device with no
                // state gets its mode's default cmd.
                devState[localDev.devListBean.dev_id.toString()]?.also {
                    localDev.cmd = DevListApi.toHashMap(Gson().toJson(it))
                } ?: run {
                    localDev.cmd = localDev.getDeviceMode().getDefaultCmd()
                }
            }
        })
        return newList
    }


    /**
     * 合并设备状态
     */
    fun shortcutDevStateMerge(
        devList: ArrayList<LocalDevInfo>,
        devState: HashMap<String, Any>
    ): ArrayList<LocalDevInfo> {

        // Like devListStateMerge, but it reuses each item's existing bean and leaves its timing
        // result untouched.
        val newList = ArrayList<LocalDevInfo>()

        newList.addAll(devList.map {
            LocalDevInfo(HashMap(), DevListBean()).also { localDev ->
                localDev.devListBean = it.devListBean

                devState[localDev.devListBean.dev_id.toString()]?.also {
                    localDev.cmd = DevListApi.toHashMap(Gson().toJson(it))
                } ?: run {
                    localDev.cmd = localDev.getDeviceMode().getDefaultCmd()
                }

            }
        })
        return newList
    }


    //合并信息
    fun shortcutDevStateMerge(devList: ArrayList<LocalDevInfo>, allDevList: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {

        val newList = ArrayList<LocalDevInfo>()

        // Items are taken from devList in order. Each one is added once per entry in allDevList
        // with the same dev_id, so an id with no match is dropped and a duplicated id is added
        // twice. The items are mutated in place rather than copied.
        devList.forEach { forEachItem ->
            allDevList.filter { it.devListBean.dev_id == forEachItem.devListBean.dev_id }.forEach {
                // Smart locks keep their own cmd and timing result, but they are still added to
                // the output.
                if (it.devListBean.dev_type != DeviceEnum.SMART_LOCK.id) {
                    forEachItem.cmd = it.cmd
                    forEachItem.devListBean.timingSocketResult = it.devListBean.timingSocketResult
                }
                newList.add(forEachItem)
            }
        }
        return newList
    }

    /**
     * 获取原始设备列表数据并过滤被隐藏等设备
     */
    private fun getShieldingDevList(): Observable<ArrayList<DevListBean>> {
        val shieldList = PermissionApi.getCurrentUserShieldList()
        val originalDevList = getOriginalDevList()

        // The combiner receives the shield list first and the raw list second; it runs once per
        // pair of emissions.
        return Observable.zip(shieldList, originalDevList, ShieldingDevFilter)
    }

    /**
     * 获取原始设备列表数据并过滤被隐藏等设备 localDev
     */
    private fun getShieldingLocalDevList(): Observable<ArrayList<LocalDevInfo>> {
        val shieldList = PermissionApi.getCurrentUserShieldList()
        val originalDevList = getOriginalLocalDevList()
        // The argument order is the reverse of getShieldingDevList: the combiner gets the local
        // list first and the shield list second.
        return Observable.zip(originalDevList, shieldList, ShieldingLocalDevFilter)
    }

    /**
     * 获取隐藏的设备列表 localDev
     */
    private fun getHideLocalDevList(): Observable<ArrayList<LocalDevInfo>> {
        // Every filtered LocalDevInfo view below starts from this shielded-then-hidden list.
        return getShieldingLocalDevList()
            .map(HideLocalDevListFunction)
    }

    /**
     * 获取隐藏的设备列表
     */
    private fun getHideDevList(): Observable<ArrayList<DevListBean>> {
        return getShieldingDevList().map(HideDevListFunction)
    }

    /**
     * 获取可管控设备列表
     */
    fun getControllDevList(): Observable<ArrayList<LocalDevInfo>> {
        return getHideLocalDevList().map(DevListApiGetControllDevList)
    }


    /**
     * 获取可管控wifi设备列表
     */
    fun getControllWiFiDevList(): Observable<ArrayList<LocalDevInfo>> {
        // No extra filter is applied, so this emits exactly what getHideLocalDevList emits.
        return getHideLocalDevList()
    }


    fun getQuickDevList(): Observable<ArrayList<LocalDevInfo>> {

        // Applies QuickDevFilter on top of the shielded and hidden-filtered list.
        return getHideLocalDevList().map(QuickDevFilter)
    }


    fun getQuickControllDevList(): Observable<ArrayList<LocalDevInfo>> {
        return getHideLocalDevList().map(QuickControlDevFilter)
    }


    fun getElectricBoxDevList(): Observable<ArrayList<LocalDevInfo>> {


        // Applies ElectricBoxDevListFunction on top of the shielded and hidden-filtered list.
        return getHideLocalDevList().map(ElectricBoxDevListFunction)
    }


    /**
     * 获取摄像头列表（排除被隐藏）
     */
    fun getCameraList(): Observable<ArrayList<DevListBean>> {
        return getHideDevList().map(DevListApiGetCameraList)
    }

    /**
     * 获取布撤防设备列表
     */
    private fun getDefenseLocalDevList(): Observable<ArrayList<LocalDevInfo>> {

        return getHideLocalDevList().map(DefenseLocalDevListFunction)
    }


    /**
     * 获取门锁设备列表
     */
    private fun getLockLocalDevList(): Observable<ArrayList<LocalDevInfo>> {

        return getHideLocalDevList().map(LockLocalDevListFunction)
    }

    /**
     * 获取布撤防列表
     */
    fun getDefenseWarModeList(): Observable<ArrayList<DefenseDevMode>> {
        return getDefenseLocalDevList().map(DefenseWarModeListFunction)
    }

    /**
     * 获取门锁列表
     */
    fun getLockModeList(): Observable<ArrayList<DefenseDevMode>> {
        return getLockLocalDevList().map(LockModeListFunction)
    }

    /**
     * 获取可布撤设备列表
     */
    fun getDefenseDevList(): Observable<ArrayList<DevListBean>> {
        // Built from the raw list, so the shield and hide filters are not applied here.
        return getOriginalDevList().map(DevListApiGetDefenseDevList)
    }

    fun getShortcutDevList(): Observable<ArrayList<LocalDevInfo>> {
        // Pairs each hidden-filtered list with the current quick-device list from
        // QuickDeviceCache.
        return Observable.zip(getHideLocalDevList(), QuickDeviceCache.getCurrentList(), ShortcutDevMerger)
    }

    /**
     * 获取播放器设备列表
     */
    fun getMusicList(): Observable<ArrayList<LocalDevInfo>> {

        return getHideLocalDevList()
            .map(MusicListFunction)
    }

    /**
     * 编辑情景模式，筛选去所有设备
     */
    fun getSceneStepDevList(): Observable<ArrayList<LocalDevInfo>> {

        // Starts from the unfiltered local list, so shielded and hidden devices reach
        // SceneStepDevFilter.
        return getOriginalLocalDevList().map(SceneStepDevFilter)
    }

    /**
     * 编辑条件模式，筛选去所有设备
     */
    fun getConditionDevList(): Observable<ArrayList<LocalDevInfo>> {

        // Also starts from the unfiltered local list, before DevListApiGetConditionDevList is
        // applied.
        return getOriginalLocalDevList().map(DevListApiGetConditionDevList)
    }

    /**
     * 编辑触发模式，筛选去所有设备
     */
    fun getTriggerDevList(): Observable<ArrayList<LocalDevInfo>> {

        // Also starts from the unfiltered local list, before TriggerDevFilter is applied.
        return getOriginalLocalDevList().map(TriggerDevFilter)
    }

    /**
     * 可绑定设备列表
     */
    fun getCanBindDevList(): Observable<ArrayList<DevListBean>> {

        return getOriginalDevList().map(DevListApiGetCanBindDevList)
    }

    /**
     * 获取设备图片列表
     */
    fun getDevIcon(dev_type: String): Observable<ArrayList<String>> {
        return DevicePic.getDevPic(dev_type)
    }

    private object DevicePic : SocketApi() {
        override val api: String = "getDevPic"

        fun getDevPic(dev_type: String): Observable<ArrayList<String>> {
            val data = HashMap<String, String>()
            data["dev_type"] = dev_type

            // The class token is the raw ArrayList class, because the String element type is
            // erased at runtime.
            return fetch(data, ArrayList<String>().javaClass)
        }
    }

    /**
     * 修改设备
     */
    fun modifyDevice(deviceList: ArrayList<LocalDevInfo>): Observable<ArrayList<DevModifyInfo>> {
        return DeviceModify.modify(deviceList)
    }

    private object DeviceModify : SocketApi() {

        override val api: String = "dev_edit"

        /**
         * Copies only dev_id, dev_name, is_hide, pic and room_id from each device, one entry per
         * input, keeping the input order.
         */
        fun modify(deviceList: ArrayList<LocalDevInfo>): Observable<ArrayList<DevModifyInfo>> {
            val list = ArrayList<DevModifyInfo>()

            deviceList.forEach {
                list.add(DevModifyInfo().also { be ->
                    be.dev_id = it.devListBean.dev_id
                    be.dev_name = it.devListBean.dev_name
                    be.is_hide = it.devListBean.is_hide
                    be.pic = it.devListBean.pic
                    be.room_id = it.devListBean.room_id
                })
            }

            // Same raw ArrayList class token as in DevicePic, so the DevModifyInfo element type is
            // not carried by it.
            return fetch(list, ArrayList<DevModifyInfo>().javaClass)
        }
    }

    /**
     * 删除设备
     */
    fun deleteDevice(dev_type: String, device_id: String, mac: String, isDelete: Boolean): Observable<Any> {
        return DeviceDelete.delete(dev_type, device_id, mac, isDelete)
    }

    private object DeviceDelete : SocketApi() {

        override val api: String = "delete_dev"

        fun delete(dev_type: String, device_id: String, mac: String, isDelete: Boolean): Observable<Any> {
            val data = HashMap<String, String>()

            // When isDelete is false the "delete" key is left out entirely rather than sent as
            // "0".
            if (isDelete)
                data["delete"] = "1"

            // Exactly one identifier is sent: dev_id when getDeviceType1 returns "05", otherwise
            // mac.
            if (DeviceEnum.getDeviceType1(dev_type) == "05"){
                data["dev_id"] = device_id
            }else{
                data["mac"] = mac
            }
            return fetch(data, Any::class.java)
        }
    }

    fun intoNet(): Observable<Any> {
        return IntoNet.into()
    }

    fun stopIntoNet(): Observable<Any> {
        return IntoNet.stopInto()
    }


    private object IntoNet : SocketApi() {

        fun into(): Observable<Any> {
            val data = HashMap<String, String>()
            // Both commands share the "dev_net_cmd" api and differ only in cmd: "1" here, "0" in
            // stopInto.
            data["cmd"] = "1"

            return fetch(data, Any::class.java)
        }

        fun stopInto(): Observable<Any> {
            val data = HashMap<String, String>()
            data["cmd"] = "0"

            return fetch(data, Any::class.java)
        }

        override val api: String = "dev_net_cmd"
    }

    fun addNewDevNotify(): Observable<IPair<NewMacResult>>{
        return NewDev.add()
    }

    private object NewDev : SocketApi() {

        fun add(): Observable<IPair<NewMacResult>> {
            // Takes no request body, unlike the fetch calls in this object, and yields
            // IPair-wrapped results.
            return onlyFetch(NewMacResult::class.java)
        }

        override val api: String = "notice_add_dev"
    }

    /**
     * wifi绑定
     */
    fun addWiFiNewDevice(mac : String): Observable<AddWiFiResult> {
        return NewDevWiFi.add(mac)
    }

    private object NewDevWiFi : SocketApi() {

        fun add(mac : String): Observable<AddWiFiResult> {

            val data = HashMap<String, String>()
            data["mac"] = mac

            return fetch(data, AddWiFiResult::class.java)
        }

        override val api: String = "add_wifi_dev"
    }

    /**
     * 获取设备信号
     */
    fun signal(): Observable<ArrayList<DevSignalInfo>>{
        return DevSignal.getSignal()
    }

    private object DevSignal: SocketApi(){

        fun getSignal(): Observable<ArrayList<DevSignalInfo>>{
            // Reads the result as a typed array and then copies it into an ArrayList, so the
            // element type stays concrete, unlike the raw class tokens above.
            return fetch(Any(), Array<DevSignalInfo>::class.java).map { ArrayList<DevSignalInfo>(it.asList()) }
        }

        override val api: String = "get_device_signal"
    }

    fun signalRes():Observable<IPair<DevSignalResResult>>{
        return DevSignalRes.res()
    }

    object DevSignalRes: SocketApi(){

        override val api: String = "dev_signal_res"

        fun res(): Observable<IPair<DevSignalResResult>>{
            return onlyFetch(DevSignalResResult::class.java)
        }
    }

    fun getBindList(): Observable<ArrayList<BindInfoMode>>{
        return BindDevList.getList()
    }

    object BindDevList: SocketApi(){
        fun getList(): Observable<ArrayList<com.belnovio.smarthome.bean.bind.BindInfoMode>>{
            // Same array-then-ArrayList conversion as getSignal, here for BindInfoMode.
            return fetch(Any(), Array<com.belnovio.smarthome.bean.bind.BindInfoMode>::class.java).map { ArrayList<com.belnovio.smarthome.bean.bind.BindInfoMode>(it.asList()) }
        }

        override val api: String = "getBindList"
    }

    fun addBind(bindIdList: List<String>):Observable<Any>{
        return AddBind.add(bindIdList)
    }

    object AddBind: SocketApi(){

        fun add(bindIdList: List<String>): Observable<Any>{
            // The id list itself is the request body.
            return fetch(bindIdList, Any::class.java)
        }

        override val api: String = "addBindList"

    }

    fun editBind(bindInfoMode: BindInfoMode):Observable<Any>{
        return EditBind.edit(bindInfoMode)
    }

    object EditBind: SocketApi(){

        fun edit(bindInfoMode: BindInfoMode): Observable<Any>{
            // The whole BindInfoMode bean is sent as the body.
            return fetch(bindInfoMode, Any::class.java)
        }

        override val api: String = "edit_bind"

    }

    fun deleteBind(bind_id: String):Observable<Any>{
        return DeleteBind.delete(bind_id)
    }

    object DeleteBind: SocketApi(){

        fun delete(bind_id: String): Observable<Any>{

            val data = HashMap<String, String>()
            data["bind_id"] = bind_id

            return fetch(data, Any::class.java)
        }

        override val api: String = "delete_bind"
    }

    /**
     * WiFi 设备诊断
     */
    fun diagniseDevice(mac: String):Observable<DiagnoseInfo>{
        return DeviceDiagnosis.diagnosis(mac)
    }

    private object DeviceDiagnosis : SocketApi() {

        fun diagnosis(mac: String): Observable<DiagnoseInfo> {

            // The single mac is sent as a JSON array: "AA" becomes ["AA"] through Gson and
            // JsonParser, so mac is an array even for one device.
            val data = HashMap<String, JsonArray>()

            val gson = Gson()
            val paramsAry = ArrayList<String>()
            paramsAry.add(mac)

            val jsonA =  gson.toJson(paramsAry)

            val parser = JsonParser()
            val jsonE = parser.parse(jsonA)

            data["mac"] = jsonE.asJsonArray

            return fetch(data, DiagnoseInfo::class.java)
        }

        override val api: String = "get_diagnosis"
    }

    /**
     * wifi设备诊断结果
     */
    fun getDiagniseDevice():Observable<IPair<DiagnoseInfo>>{
        return DiagnoseResultApi.getDiagnosis()
    }

    object DiagnoseResultApi: SocketApi(){

        fun getDiagnosis(): Observable<IPair<DiagnoseInfo>>{
            return onlyFetch(DiagnoseInfo::class.java)
        }

        /**
         * Shares the "get_diagnosis" name with DeviceDiagnosis, but takes no body and uses
         * onlyFetch.
         */
        override val api: String = "get_diagnosis"
    }

    /**
     * ota列表
     */
    fun getOtaListApi(): Observable<OtaListResult>{
        return deviceOtaListApi.getOtaList()
    }

    object deviceOtaListApi: SocketApi(){

        fun getOtaList(): Observable<OtaListResult> {
            return fetch(Any(), OtaListResult::class.java)
        }

        override val api: String = "get_ota_list"
    }

    /**
     * ota升级更新
     */
    @JvmStatic
    fun updateOtaCmd(wl_type: String , macs: String):Observable<OtaCmdResult>{
        return deviceUpdateOtaApi.deviceUpdateOta(wl_type,macs)
    }

    object deviceUpdateOtaApi: SocketApi(){

        fun deviceUpdateOta(wl_type: String , macs: String): Observable<OtaCmdResult>{
            val data = HashMap<String, Any>()

            data["wl_type"] = wl_type

            val parser = JsonParser()
            // macs must be JSON array text such as ["m1","m2"]. Malformed text throws from parse,
            // and valid JSON that is not an array throws from asJsonArray.
            val jsonE = parser.parse(macs)

            data["mac"] = jsonE.asJsonArray

            return fetch(data, OtaCmdResult::class.java)
        }
        override val api: String = "gw_dev_ota_cmd"
    }

    /**
     * 无线通配ssid 设置
     */
    fun setSuperWifiApi(type: String, mac: String, ssid: String, pwd: String):Observable<Any>{
        return getSuperWifiApi.setSuperWifi(type,mac,ssid,pwd)
    }

    object getSuperWifiApi : SocketApi(){

        fun setSuperWifi(type: String,mac: String,ssid: String,pwd: String): Observable<Any>{

            val data = HashMap<String, String>()

            // A type of "13" is sent as "2"; every other value is sent as "1".
            if (type == "13")
                data["type"] = "2"
            else
                data["type"] = "1"

            data["ssid"] = ssid
            data["pwd"] = pwd
            data["mac"] = mac

            return fetch(data, Any::class.java)

        }
        override val api: String = "set_net_config"
    }

    /**
     * Flattens one JSON object level into string values with every double quote removed. For
     * example, {"power":1,"mode":"auto"} gives power="1" and mode="auto", while a nested
     * {"c":{"x":"y"}} gives c="{x:y}".
     */
    private fun toHashMap(json: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()

        val jsonObject = JSONObject(json)
        val it = jsonObject.keys()

        while (it?.hasNext() == true) {
            val key = it.next().toString().replace("\"", "", true)
            val value = jsonObject.get(key).toString().replace("\"", "", true)
            map[key] = value
        }

        return map
    }

}
