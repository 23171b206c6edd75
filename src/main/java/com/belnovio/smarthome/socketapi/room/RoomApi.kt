/*
 * Loads room lists over the socket connection and shapes them for display, keeping the room list,
 * the default room and the gateway's room version in UserHomeCache. getOriginalRoomList is the
 * base: it reuses the cached stream while the cached room version matches the gateway's version,
 * and otherwise sends a "getRoom" request and writes the result back to the cache.
 * getShieldRoomList zips that with the current user's shield list, and both getLocalRoomList and
 * getDefRoom build on its output. Each private nested object binds one api name and sends its
 * payload through connect(...).create, and a public function passes the call through to it.
 */
package com.belnovio.smarthome.socketapi.room

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.room.DownPersonSetResult
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.bean.room.TempRoomListResult
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.character.room.LocalRoom
import com.belnovio.smarthome.socketapi.permission.PermissionApi
import com.belnovio.smarthome.socketapi.user.UserApi

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

object RoomApi : SocketApi() {

    fun getOriginalRoomList(): Observable<RoomListResult> {
        // The request is skipped only when both cached values are non-null and their room_ver
        // values are equal; if either is missing or the versions differ, a fresh request is sent.
        return if(UserHomeCache.roomList != null && UserHomeCache.gatewayInfo != null &&
                UserHomeCache.roomList!!.room_ver == UserHomeCache.gatewayInfo!!.data_ver.room_ver)
            UserHomeCache.roomListObservable
        else
            connect(Any()).create<RoomListResult> {
                    Json.parse(it, object: TypeToken<RoomListResult>() {}.type)
            }.subscribeOn(Schedulers.io()).doOnNext {
                // A default room is picked only when none is set and the list is not empty. A
                // locally stored default must match on both room_id and room_name; if no room
                // matches, defRoom stays null rather than falling back to the first room.
                if(UserHomeCache.defRoom == null) {
                    if(it.room_list.size != 0) {
                        // 如果本地没有，那么获取默认房间列表中的第一个为首要房间
                        if (UserHomeCache.getLocalDefRoom() != null) {
                            for (item in it.room_list) {
                                if (item.room_id == UserHomeCache.getLocalDefRoom()!!.room_id &&
                                        item.room_name == UserHomeCache.getLocalDefRoom()!!.room_name) {
                                    UserHomeCache.defRoom = item
                                }
                            }
                        } else UserHomeCache.defRoom = it.room_list[0]
                    }
                }
                UserHomeCache.roomList = it
                // Copying room_ver into the gateway's data_ver lets the next call take the cached
                // branch, until the gateway reports a different version.
                UserHomeCache.gatewayInfo?.run {
                    data_ver.room_ver = it.room_ver
                    UserHomeCache.gatewayInfo = this
                }
            }
    }

    fun getShieldRoomList(): Observable<ArrayList<RoomListResult.RoomListBean>> {
        // zip emits only after both sources have emitted, pairing their emissions in order, so a
        // failure in either source fails the result.
        return Observable.zip(PermissionApi.getCurrentUserShieldList(), getOriginalRoomList(), BiFunction<ShieldInfo, RoomListResult, ArrayList<RoomListResult.RoomListBean>> { shieldInfo, roomListResult ->
            val list = ArrayList<RoomListResult.RoomListBean>()
            // Keeps only rooms whose room_id is absent from the shield list, then sorts them by
            // room_order as an Int; for example, orders 10 and 9 come out as 9 then 10.
            list.addAll(roomListResult.room_list.filter { !shieldInfo.room_list.contains(it.room_id) })
            ArrayList<RoomListResult.RoomListBean>().apply {
                addAll(list.sortedBy { it.room_order.toInt() })
            }
        })
    }

    /**
     * 本地房间列表，附带云端房间信息
     */
    fun getLocalRoomList(): Observable<ArrayList<LocalRoom>> {
        // Captured outside map, so an empty emission returns the last non-empty list built by this
        // stream, or an empty list if none was built yet.
        var roomList = ArrayList<LocalRoom>()
        return getShieldRoomList().map {
            if (it.isNotEmpty()){
                val tempList = ArrayList<LocalRoom>()
                it.forEach { item ->
                    tempList.add(LocalRoom(item.room_name, item.room_order, item.room_pic, item.room_id))
                }
                roomList = tempList
            }
            roomList
        }.flatMap {
            // For each cloud entry, the key is matched against room_id, and on a match floorName
            // and isDefault are copied onto the LocalRoom in place. Rooms with no entry keep their
            // defaults, and the same list is emitted.
            CloudRoomCache.getCurrentCloudRoom().subscribeOn(Schedulers.io()).map {cloudRoom->
                if(!cloudRoom.room_info.isNullOrEmpty()){
                    cloudRoom.room_info.entries.forEach {entry->
                        it.forEach { room ->
                            if(room.room_id == entry.key){
                                room.floorName = entry.value.floorName
                                room.isDefault = entry.value.isDefault
                            }
                        }
                    }
                }
                it
            }
        }
    }

    /**
     * 上传房间人员配置
     */
    fun uplodRoomPersonSet(json: String): Observable<Any?> {
        return UserApi.UpPersonSet.uplodingRoom(json)
    }

    /**
     * 获取房间人员配置
     */
    fun downRoomPersonSet(): Observable<DownPersonSetResult> {
        return UserApi.DownPersonSet.downRoom()
    }

    /**
     * The request name that connect uses for the top-level calls on this object; each nested
     * object sets its own.
     */
    override val api: String = "getRoom"

    /**
     * 获取默认房间模板列表
     */
    private object RoomTemplate : SocketApi() {
        fun getList(): Observable<ArrayList<TempRoomListResult>> {
            // The request sends an empty Any() payload; the response is parsed as a list of
            // template rooms.
            return connect(Any()).create<ArrayList<TempRoomListResult>>{
                Json.parse(it, object: TypeToken<ArrayList<TempRoomListResult>>() {}.type)
            }.subscribeOn(Schedulers.io())
        }

        override val api: String = "get_default_room"
    }

    fun getTempRoomList(): Observable<ArrayList<TempRoomListResult>> {
        return RoomTemplate.getList()
    }

    /**
     * 编辑房间
     */
    private object EditRoom : SocketApi() {
        fun edit(roomListBean: RoomListResult.RoomListBean): Observable<RoomListResult.RoomListBean> {
            return connect(roomListBean).create<RoomListResult.RoomListBean> {
                Json.parse(it, object : TypeToken<RoomListResult.RoomListBean>() {}.type)
            }.subscribeOn(Schedulers.io())
        }

        override val api: String = "edit_room"
    }

    fun editRoom(roomListBean: RoomListResult.RoomListBean): Observable<RoomListResult.RoomListBean> {
        return EditRoom.edit(roomListBean)
    }

    /**
     * 添加自定义房间
     */
    private object AddMyRoom : SocketApi() {
        fun add(room_name: String, room_pic: String): Observable<RoomListResult.RoomListBean> {
            // The request body is a map with exactly two keys, room_name and room_pic.
            return connect(HashMap<String, String>().apply {
                this["room_name"] = room_name
                this["room_pic"] = room_pic
            }).create<RoomListResult.RoomListBean> {
                Json.parse(it, object : TypeToken<RoomListResult.RoomListBean>() {}.type)
            }.subscribeOn(Schedulers.io())
        }

        override val api: String = "add_custom_room"
    }

    fun addMyRoom(room_name: String, room_pic: String): Observable<RoomListResult.RoomListBean> {
        return AddMyRoom.add(room_name, room_pic)
    }

    /**
     * 添加默认模板房间
     */
    private object AddTemplateRoom : SocketApi() {
        fun add(nameList: ArrayList<String>): Observable<ArrayList<RoomListResult.RoomListBean>> {
            // The name list is sent unchanged as the request body, and the reply is parsed as the
            // list of created rooms.
            return connect(nameList).create<ArrayList<RoomListResult.RoomListBean>> {
                Json.parse(it, object : TypeToken<ArrayList<RoomListResult.RoomListBean>>() {}.type)
            }.subscribeOn(Schedulers.io())
        }

        override val api: String = "add_default_room"
    }

    fun addTemplateRoom(nameList: ArrayList<String>): Observable<ArrayList<RoomListResult.RoomListBean>> {
        return AddTemplateRoom.add(nameList)
    }

    /**
     * 删除房间
     */
    private object DeleteRoom : SocketApi() {
        fun delete(room_id: String): Observable<Any> {
            return connect(HashMap<String, String>().apply {
                this["room_id"] = room_id
            }).create<Any> {
                // The reply is parsed only as Any, so callers get no typed result, just the parsed
                // value.
                Json.parse(it, object : TypeToken<Any>() {}.type)
            }.subscribeOn(Schedulers.io())
        }

        override val api: String = "delete_room"
    }

    fun deleteRoom(room_id: String): Observable<Any> {
        return DeleteRoom.delete(room_id)
    }
    fun getDefRoom(): Observable<RoomListResult.RoomListBean> {
        // If the cached default room is still in the visible list, the cache's defRoomObservable
        // is returned. Otherwise, including when no default is set, getShieldRoomList is
        // subscribed again and its first room becomes and is stored as the new default.
        return getShieldRoomList().flatMap { t ->
            if(UserHomeCache.defRoom != null) {
                if(t.map { it.room_id }.contains(UserHomeCache.defRoom!!.room_id))
                    UserHomeCache.defRoomObservable
                else
                    getShieldRoomList().map { it[0] }.doOnNext { UserHomeCache.defRoom = it }
            } else
                getShieldRoomList().map { it[0] }.doOnNext { UserHomeCache.defRoom = it }
        }
    }
}
