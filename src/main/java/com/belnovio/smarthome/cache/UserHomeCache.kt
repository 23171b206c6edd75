/*
 * Keeps the signed-in user's home state in memory, with most of it also stored as JSON in a
 * preferences store: identify results, gateway, rooms, devices, scenes, war-time modes and the
 * message count. Most persisted properties work the same way. The getter returns the in-memory
 * field or falls back to the stored JSON, and the setter writes and commits only non-null values
 * before assigning the field. Each companion Observable emits the current value once, if it is
 * non-null, and then completes. clearGatewayInfo and clearWifiCache wipe the whole prefs store,
 * while per-gateway default rooms live in a separate store that survives them.
 */
package com.belnovio.smarthome.cache

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.gateway.GatewayInfo
import com.belnovio.smarthome.bean.identify.IdentifyResult
import com.belnovio.smarthome.bean.infrared.InfraredKeyNameResult
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.bean.room.RoomListResult.RoomListBean
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.module.defense.DefenseWarMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode
import com.belnovio.smarthome.wifisocket.bean.WifiIdentifyResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object UserHomeCache {

    /**
     * Holds only the emitter of the latest subscriber to messageNumListener. Each new subscription
     * overwrites it, so only that subscriber receives counts pushed by getNewestWarTimeMap.
     */
    var messageNumObservableEmitter: ObservableEmitter<Int>? = null

    fun messageNumListener(): Observable<Int> {
        return Observable.create { messageNumObservableEmitter = it }
    }

    /**
     * Drops identifyInfo in memory only, then clearGatewayInfo nulls the gateway-related fields
     * and empties prefs. wifiIdentifyInfo and wifiDevList keep their in-memory values.
     */
    fun clearCache() {
        identifyInfo = null
        clearGatewayInfo()
    }

    private const val IDENTIFY_INFO = "identify_info"
    private const val WIFI_DEV_LIST = "wifi_dev_list"
    private const val GATEWAY_INFO = "gateway_info"
    private const val DEF_ROOM = "def_room"
    private const val ROOM_LIST = "room_list"
    private const val LOCAL_DEV_LIST = "localDev_list"
    private const val DEV_LIST = "dev_list"
    private const val SCENE_LIST = "scene_list"
    private const val MESSAGE_NUM = "message_num"
    private const val SWITCH_MUSIC_DEV_ID = "music_devId"
    private const val WARTIME_LIST = "wartime_list"

    var infraredKeyName: InfraredKeyNameResult? = null

    /**
     * A separate store from prefs, so the per-gateway default rooms saved by setLocalDefRoom are
     * not erased by prefs.clear() in the clear methods.
     */
    private val defaultRomm by lazy { Preferences(App.instance, "orange_default_room") }
    private val prefs by lazy { Preferences(App.instance, "orange-li-hua-userhome") }

    var identifyInfo: IdentifyResult? = null
    /**
     * The create block runs on every subscription, so a subscriber gets identifyInfo as it is at
     * subscribe time, not when this Observable was built.
     */
    var identifyInfoObservable: Observable<IdentifyResult> = Observable.create {
        if (null != identifyInfo) it.onNext(identifyInfo!!)
        it.onComplete()
    }

    /**
     * prefs.clear() empties the whole store, not just the WiFi keys. Stored gateway, room, device
     * and scene JSON is removed too, while those in-memory fields keep their values.
     */
    fun clearWifiCache(){
        wifiIdentifyInfo = null
        wifiDevList = null
        prefs.clear()
        prefs.commit()
    }

    var wifiIdentifyInfo: WifiIdentifyResult? = null
    var wifiIdentifyInfoObservable: Observable<WifiIdentifyResult> = Observable.create {
        if (null != wifiIdentifyInfo) it.onNext(wifiIdentifyInfo!!)
        it.onComplete()
    }


    /**
     * Assigning null clears only the field. The stored JSON stays, so the getter falls back to it
     * until prefs is cleared.
     */
    var gatewayInfo: GatewayInfo? = null
        get() =
            field ?: fromJson<GatewayInfo>(prefs.get(GATEWAY_INFO))
        set(value) {
            if (null != value) {
                prefs[GATEWAY_INFO] = toJson(value)
                prefs.commit()
            }
            field = value
        }

    /**
     * Nulling the fields alone would not suffice, because the getters fall back to prefs.
     * prefs.clear() removes the stored copies. messageNum, switchMusicDevId, warTimeMap, the sort
     * lists and devStateMap keep their in-memory values.
     */
    fun clearGatewayInfo() {
        gatewayInfo = null
        defRoom = null
        roomList = null
        localDev = null
        devList = null
        sceneList = null
        shieldList = null
        localDevList = null
        prefs.clear()
        prefs.commit()
    }

    var gatewayInfoObservable: Observable<GatewayInfo> = Observable.create {
        if (null != gatewayInfo) it.onNext(gatewayInfo!!)
        it.onComplete()
    }

    /**
     * 消息数量
     */
    var messageNum: Int? = null
        get() = field ?: prefs.get(MESSAGE_NUM, 0)
        set(value) {
            if (null != value) {
                prefs[MESSAGE_NUM] = value
                prefs.commit()
            }
            field = value
        }

    /**
     * 音乐设备ID
     */
    var switchMusicDevId: String? = null
        get() = field ?: prefs.get(SWITCH_MUSIC_DEV_ID, "")
        set(value) {
            if (null != value) {
                prefs[SWITCH_MUSIC_DEV_ID] = value
                prefs.commit()
            }
            field = value
        }

    /**
     * 本地保存的战时模式信息列表
     */
    var warTimeMap: MutableMap<String, DefenseWarMode>? = null
        get() {
            // Parses the stored map once and caches it in the field. An empty stored string means
            // nothing was saved and yields null.
            field = field ?: if (prefs.get(WARTIME_LIST).length > 0) {
                Json.parse<HashMap<String, DefenseWarMode>>(
                    prefs.get(WARTIME_LIST),
                    object : TypeToken<HashMap<String, DefenseWarMode>>() {}.type
                )
            } else null
            return field
        }
        set(value) {
            if (null != value) {
                prefs[WARTIME_LIST] = toJson(value)
                prefs.commit()
            }
            field = value
        }
    var warTimeMapObservable: Observable<Map<String, DefenseWarMode>> = Observable.create {
        if (null != warTimeMap) it.onNext(warTimeMap!!)
        it.onComplete()
    }

    /**
     * 根据最新的报警设备信息生成最新的warTimeMap,并过滤出最新的消息数量
     * @param devList
     * @return warTimeMap
     */
    fun getNewestWarTimeMap(devList: ArrayList<LocalDevInfo>): MutableMap<String, DefenseWarMode> {
        // For example, devices A, A and B become the map {A: first A, B}, because groupBy keeps
        // input order and only the first entry per dev_id survives.
        val newWarTimeMap = devList.asSequence().map {
            val mode = DefenseMode(it)
            DefenseWarMode(it.devListBean.dev_id).apply {
                newWarTime = mode.warTime
            }
        }.groupBy {
            it.dev_id
        }.mapValues {
            it.value[0]
        }.apply {
            // Reads the previous warTimeMap before it is replaced further down. Each entry's
            // oldWarTime is copied from that old entry's newWarTime, and entries whose isNew() is
            // true are counted.
            var num: Int = 0
            val oldMap = warTimeMap
            forEach {msgItem ->
                oldMap?.get(msgItem.key)?.newWarTime?.let {
                    msgItem.value.oldWarTime = oldMap[msgItem.key]!!.newWarTime
                }
                if(msgItem.value.isNew()){
                    num++
                }
            }
            // The count is persisted first and then pushed to the current messageNumListener
            // subscriber, if there is one.
            messageNum = num
            messageNumObservableEmitter?.onNext(num)
        }.toMap(LinkedHashMap<String, DefenseWarMode>())
        // The setter persists the new map as JSON, which becomes the old map on the next call.
        warTimeMap = newWarTimeMap
        return newWarTimeMap
    }

    /**
     * 默认房间信息
     */
    var defRoom: RoomListBean? = null
        get() = field ?: fromJson<RoomListBean>(prefs.get(DEF_ROOM))
        set(value) {
            if (null != value) {
                prefs[DEF_ROOM] = toJson(value)
                prefs.commit()
            }
            field = value
        }
    var defRoomObservable: Observable<RoomListBean> = Observable.create {
        if (null != defRoom) it.onNext(defRoom!!)
        it.onComplete()
    }

    /**
     * 本地暂存住的默认房间
     */
    fun getLocalDefRoom(): RoomListBean? {
        var localDefRoom: RoomListBean? = null
        if (null != gatewayInfo) {
            if (null != gatewayInfo!!.sn_number) {
                val name = "${gatewayInfo!!.sn_number}_${DEF_ROOM}"
                localDefRoom = fromJson<RoomListBean>(defaultRomm.get(name))
            }
        }
        return localDefRoom
    }

    /**
     * Requires gatewayInfo to be set because of the !! call. A null value leaves the stored room
     * untouched.
     */
    fun setLocalDefRoom(value: RoomListBean?) {
        val name = "${gatewayInfo!!.sn_number}_${DEF_ROOM}"
        if (null != value) {
            defaultRomm[name] = toJson(value)
            defaultRomm.commit()
        }
    }


    var roomList: RoomListResult? = null
        get() = field ?: fromJson<RoomListResult>(prefs.get(ROOM_LIST))
        set(value) {
            if (null != value) {
                prefs[ROOM_LIST] = toJson(value)
                prefs.commit()
            }
            field = value
        }
    var roomListObservable: Observable<RoomListResult> = Observable.create {
        if (null != roomList) it.onNext(roomList!!)
        it.onComplete()
    }

    /**
     * Re-parses prefs on every read whenever something is stored, so the stored copy always wins
     * over the field. The setter never assigns the field, and it does nothing for null.
     */
    var localDevList: ArrayList<LocalDevInfo>? = null
        get() {
            if (prefs.get(LOCAL_DEV_LIST).length > 0) {
                field = Json.parseArrayList<LocalDevInfo>(prefs.get(LOCAL_DEV_LIST), LocalDevInfo::class.java)
            }
            return field
        }
        set(value) {
            if (null != value) {
                prefs[LOCAL_DEV_LIST] = toJson(value)
                prefs.commit()
            }
        }
    var localDevInfoListObservable: Observable<ArrayList<LocalDevInfo>> = Observable.create {
        if (null != localDevList) it.onNext(localDevList!!)
        it.onComplete()
    }
    /**
     * Kept only in memory, unlike localDevList. It is nulled by clearGatewayInfo.
     */
    var localDev: ArrayList<LocalDevInfo>? = null

    var localDevInfoObservable: Observable<ArrayList<LocalDevInfo>> = Observable.create {
        if (null != localDev) it.onNext(localDev!!)
        it.onComplete()
    }

    /**
     * Kept only in memory and not touched by either clear method.
     */
    var wifiLocalDev: ArrayList<LocalDevInfo>? = null

    var wifiLocalDevInfoObservable: Observable<ArrayList<LocalDevInfo>> = Observable.create {
        if (null != wifiLocalDev) it.onNext(wifiLocalDev!!)
        it.onComplete()
    }

    /**
     * 缓存所有设备的状态
     */
    var devStateMap: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * 缓存所有设备的列表
     */
    var devList: DevListResult? = null
        get() = field ?: fromJson<DevListResult>(prefs.get(DEV_LIST))
        set(value) {
            if (null != value) {
                prefs[DEV_LIST] = toJson(value)
                prefs.commit()
            }
            field = value
        }

    var devListObservable: Observable<DevListResult> = Observable.create {
        if (null != devList) it.onNext(devList!!)
        it.onComplete()
    }
    //WiFi 设备列表
    var wifiDevList: DevListResult? = null
        get() = field ?: fromJson<DevListResult>(prefs.get(WIFI_DEV_LIST))
        set(value) {
            if (null != value) {
                prefs[WIFI_DEV_LIST] = toJson(value)
                prefs.commit()
            }
            field = value
        }

    var wifiDevListObservable: Observable<DevListResult> = Observable.create {
        if (null != wifiDevList) it.onNext(wifiDevList!!)
        it.onComplete()
    }

    /**
     * 缓存所有设备的排列顺序
     */
    var devSortList: ArrayList<String>? = null
        get() = field ?: if (null != gatewayInfo) fromJson<ArrayList<String>>(prefs.get("${gatewayInfo!!.sn_number}device")) else ArrayList()
        set(value) {
            if (null != value) {
                prefs["${gatewayInfo?.sn_number}device"] = toJson(value)
                prefs.commit()
            }
            field = value
        }

    /**
     * 缓存场景列表
     */
    var sceneList: SceneListResult? = null
        get() = field ?: fromJson<SceneListResult>(prefs.get(SCENE_LIST))
        set(value) {
            if (null != value) {
                prefs[SCENE_LIST] = toJson(value)
                prefs.commit()
            }
            field = value
        }

    var sceneListObservable: Observable<SceneListResult> = Observable.create {
        if (null != sceneList) it.onNext(sceneList!!)
        it.onComplete()
    }
    /**
     * 缓存场景排列顺序
     */
    var sceneSortList: ArrayList<String>? = null
        get() = field ?: if (null != gatewayInfo) fromJson<ArrayList<String>>(prefs.get("${gatewayInfo!!.sn_number}scene")) else ArrayList()
        set(value) {
            if (null != value) {
                prefs["${gatewayInfo!!.sn_number}scene"] = toJson(value)
                prefs.commit()
            }
            field = value
        }

    /**
     * 缓存屏蔽列表
     */
    var shieldList: ShieldInfo? = null

    var shieldListObservable: Observable<ShieldInfo> = Observable.create {
        if (null != shieldList) it.onNext(shieldList!!)
        it.onComplete()
    }

    //切换网关
    fun switchGateway(gatewayInfo: GatewayInfo, sn:String) {
        //清空登录网关信息
        clearGatewayInfo()
        gatewayInfo.sn_number = sn
        this.gatewayInfo = gatewayInfo
    }

}
