/*
 * Wraps the gateway commands of the socket protocol in Rx requests. Each nested object extends
 * SocketApi, names one command through its `api` property and turns its arguments into a string
 * map (or an empty `Any()`) for the inherited `fetch`. The outer object's own command, `getSn`,
 * serves the gateway list, and the outer methods are thin entry points into the nested objects.
 * Switching gateways is the one path with side effects: it refreshes UserHomeCache, the music
 * status map, the infrared key names and the online subject, and loads the shield list before it
 * emits. The two notify methods listen with `onlyFetch` and take no payload.
 */
package com.belnovio.smarthome.socketapi.gateway

import android.util.Log
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.gateway.AddSnNotifyResult
import com.belnovio.smarthome.bean.gateway.AddSnResult
import com.belnovio.smarthome.bean.gateway.ChildGatewayInfo
import com.belnovio.smarthome.bean.gateway.GatewayInfo
import com.belnovio.smarthome.bean.gateway.GatewayResult
import com.belnovio.smarthome.bean.gateway.GatewaySignal
import com.belnovio.smarthome.bean.gateway.ShareResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.belnovio.smarthome.socketapi.music.YaMusic
import com.belnovio.smarthome.socketapi.permission.PermissionApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object GatewayApi : SocketApi() {
    /**
     * Role codes are compared as strings, so `1` and `"1"` are different values.
     */
    const val LEVEL_MANAGER = "1"
    const val LEVEL_TEMP_MANAGER = "2"
    const val LEVEL_MEMBER = "3"
    const val LEVEL_TEMP_MEMBER = "4"

    override val api: String
        get() = "getSn"

    /**
     * Looks up the localized label in the application resources. For example, `"2"` gives
     * `member_manager_level_2`. Any value outside `"1"`–`"4"`, including `""`, gives
     * `member_manager_level_unknown`.
     */
    fun getLevelName(level: String): String {
        val resources = App.getInstance().resources
        var str: String
        when (level) {
            LEVEL_MANAGER -> str = resources.getString(R.string.member_manager_level_1)
            LEVEL_TEMP_MANAGER -> str = resources.getString(R.string.member_manager_level_2)
            LEVEL_MEMBER -> str = resources.getString(R.string.member_manager_level_3)
            LEVEL_TEMP_MEMBER -> str = resources.getString(R.string.member_manager_level_4)
            else -> str = resources.getString(R.string.member_manager_level_unknown)
        }
        return str
    }

    //网关列表
    fun getList(): Observable<ArrayList<GatewayResult>> {
        // Sent under this object's own command `getSn`, with an empty `Any()` payload.
        return fetch<ArrayList<GatewayResult>>(Any())
    }

    //切换网关
    fun switchSn(sn: String): Observable<GatewayInfo> {
        // The doOnNext steps run in order for each emitted GatewayInfo before flatMap. The
        // requested sn is written onto the reply and cached first, so later readers of
        // UserHomeCache see the sn the caller asked for.
        return Switch.`switch`(sn).doOnNext { gatewayInfo ->
            gatewayInfo.sn_number = sn
            UserHomeCache.gatewayInfo = gatewayInfo
            initMusic(gatewayInfo)
            // Subscribes on its own, so switchSn neither waits for the key names nor fails if that
            // request fails.
            getInfraredKeyName()
            // Only a `gw_state` of exactly `"1"` publishes online; any other value publishes
            // offline.
            YaGateway.onlineSubject.onNext(gatewayInfo.gw_info.gw_state == "1")
        }.flatMap { gatewayInfo ->
            //切换后也获取一遍屏蔽列表
            PermissionApi.getShielList(MyUser.getUid()).doOnNext { UserHomeCache.shieldList = it }.map { gatewayInfo }

        }

    }

    fun getInfraredKeyName() {
        // The request runs on the io scheduler, and the result is stored in UserHomeCache on the
        // main thread.
        InfraredApi.getKeyName().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            Log.e("keyName--------", result.list.toString())
            UserHomeCache.infraredKeyName = result }
    }

    private fun initMusic(gatewayInfo: GatewayInfo) {
        YaMusic.clearCache()
        for (bean in gatewayInfo.music_info) {
            // Each device's status is true only when it equals `"1"`. If a `dev_id` appears twice,
            // the later entry's value is the one left in the map.
            YaMusic.statusMap.put(bean.dev_id, bean.status == "1")
        }
    }

    fun shareSn(): Observable<ShareResult> {
        return ShareSn.share()
    }

    fun scanAppAddSn(rand_code: String): Observable<AddSnResult> {
        return ScanAppAddSn.add(rand_code)
    }

    fun scanGwAddSn(rand_code: String): Observable<AddSnResult> {
        return ScanGwAddSn.add(rand_code)
    }

    fun scanMusicGiveSn(rand_code: String): Observable<Any> {
        return ScanMusicGiveSn.give(rand_code)
    }

    fun scanAiAddSn(rand_code: String): Observable<AddSnResult> {
        return ScanAiAddSn.add(rand_code)
    }

    /**
     * 添加网关通知
     *
     * @return 监听回调
     */
    fun addSnNotify(): Observable<IPair<AddSnNotifyResult>> {
        return AddSnNotify.notify_2()
    }

    /**
     * 网关在/离线通知
     *
     * @return 监听回调
     */
    fun onlineNotify(): Observable<IPair<Boolean>> {
        return GwOnOff.notify_2()
    }

    fun gateWaySignal(): Observable<GatewaySignal> {
        return GatewaySignalApi.gateWaySignal()
    }

    fun editGwName(sn: String, name: String): Observable<Any> {
        return EditGw.editName(sn, name)
    }

    fun childGatewayList(gwId: String, sn: String, union_id: String): Observable<ChildGatewayInfo> {
        return ChildGatewayApi.childGateway(gwId, sn, union_id)
    }

    fun editChildGateWay(childId: String, childName: String): Observable<Any> {
        return EditChildGateWayApi.editChild(childId, childName)
    }

    /**
     * Kept private, so a switch request is only reachable through switchSn, which applies the
     * cache updates.
     */
    private object Switch : SocketApi() {

        override val api: String
            get() = "switchSn"

        fun `switch`(sn: String): Observable<GatewayInfo> {
            val map = HashMap<String, String>()
            // The gateway is identified only by the `"sn"` key.
            map.put("sn", sn)
            return fetch<GatewayInfo>(map)
        }
    }

    object EditGw : SocketApi() {

        override val api: String
            get() = "edit_gw"

        fun editName(sn: String, name: String): Observable<Any> {
            // Sends the new name together with the gateway's sn under `edit_gw`.
            val map = mapOf(
                "sn" to sn,
                "name" to name
            )
            return fetch<Any>(map)
        }
    }

    object ShareSn : SocketApi() {

        override val api: String
            get() = "share_auth"

        fun share(): Observable<ShareResult> {
            return fetch<ShareResult>(Any())
        }
    }

    object ScanAppAddSn : SocketApi() {

        /**
         * ScanAppAddSn, ScanGwAddSn and ScanAiAddSn send the same single `rand_code` payload. They
         * differ only in command name: `addSn`, `scan_qrcode_gw_pt` and `scan_qrcode_gw_mac`.
         */
        fun add(rand_code: String): Observable<AddSnResult> {
            val map = HashMap<String, String>()
            map["rand_code"] = rand_code
            return fetch<AddSnResult>(map)
        }

        override val api: String
            get() = "addSn"
    }

    object ScanGwAddSn : SocketApi() {
        fun add(rand_code: String): Observable<AddSnResult> {
            val map = HashMap<String, String>()
            map.put("rand_code", rand_code)
            return fetch<AddSnResult>(map)
        }

        override val api: String
            get() = "scan_qrcode_gw_pt"

    }

    object ScanAiAddSn : SocketApi() {
        fun add(rand_code: String): Observable<AddSnResult> {
            val map = HashMap<String, String>()
            map.put("rand_code", rand_code)
            return fetch<AddSnResult>(map)
        }

        override val api: String
            get() = "scan_qrcode_gw_mac"

    }

    object AddSnNotify : SocketApi() {
        override val api: String
            get() = "notice_add_gw"

        /**
         * Uses `onlyFetch`, which takes no payload, and hands back the IPair wrapper, so the
         * caller also receives its `e` and `errorData` fields.
         */
        fun notify_2(): Observable<IPair<AddSnNotifyResult>> {
            return onlyFetch<AddSnNotifyResult>()
        }
    }

    object GwOnOff : SocketApi() {
        override val api: String
            get() = "gw_on_off"

        // 把推送的 state 字段转换为在线状态
        fun notify_2(): Observable<IPair<Boolean>> {
            // Reads the push as a string map, then rebuilds it as an IPair of Boolean, copying `e`
            // and `errorData` unchanged.
            return onlyFetch<Map<String, String>>()
                .map { response ->
                    val bean = IPair<Boolean>()
                    bean.e = response.e
                    // `{"state":"1"}` gives true, while `{"state":"0"}`, a missing `state` key or
                    // null data all give false.
                    bean.data = response.data?.get("state") == "1"
                    bean.errorData = response.errorData
                    bean
                }
        }
    }

    object ScanMusicGiveSn : SocketApi() {

        override val api: String
            get() = "add_music_dev"

        /**
         * The reply is typed as Any, so callers only learn whether the request completed.
         */
        fun give(rand_code: String): Observable<Any> {
            val map = HashMap<String, String>()
            // The scanned code is sent under `rand_code`, the same key the scan-add commands use.
            map["rand_code"] = rand_code
            return fetch<Any>(map)
        }
    }

    object GatewaySignalApi : SocketApi() {

        override val api: String
            get() = "app_gw_get_signal"

        /**
         * The request carries no parameters, so it carries no sn of its own.
         */
        fun gateWaySignal(): Observable<GatewaySignal> {
            return fetch<GatewaySignal>(Any())
        }
    }

    object ChildGatewayApi : SocketApi() {

        override val api: String
            get() = "get_child_gw"

        fun childGateway(gwId: String, sn: String, union_id: String): Observable<ChildGatewayInfo> {
            // All three identifiers are sent together in one string map: `gw_id`, `sn` and
            // `union_id`.
            val map = HashMap<String, String>()
            map.put("gw_id", gwId)
            map.put("sn", sn)
            map.put("union_id", union_id)

            return fetch<ChildGatewayInfo>(map)
        }

    }

    object EditChildGateWayApi : SocketApi() {

        override val api: String
            get() = "edit_child_gw_name"

        fun editChild(childId: String, childName: String): Observable<Any> {
            // The child gateway is addressed by `child_id` alone, with no parent sn in the
            // payload.
            val map = HashMap<String, String>()
            map.put("child_id", childId)
            map.put("child_name", childName)
            return fetch<Any>(map)
        }

    }
}
