/*
 * Wraps socket commands for member permissions and block lists. Each nested SocketApi object names
 * its command in api, builds a request bean, sends it at once, and returns an Observable that
 * parses each string from its observableEmitter into the reply type on the io scheduler. The outer
 * object's functions forward to these objects. getCurrentUserShieldList first checks
 * UserHomeCache.
 */
package com.belnovio.smarthome.socketapi.permission

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.permission.PermissionDeleteRequest
import com.belnovio.smarthome.bean.permission.PermissionUpdateRequest
import com.belnovio.smarthome.bean.permission.PermissionUpdateResult
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.permission.ShieldRequest
import com.belnovio.smarthome.bean.permission.UpShieldInfoRequest
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

object PermissionApi {
    internal object PermissionUpdate : SocketApi() {
        override val api: String = "update_auth"


        /**
         * The request goes out when update is called, not when the result is subscribed. The send
         * result goes to RxSafeObserver, so callers see only the reply stream.
         */
        fun update(level: String, union_id: String): Observable<PermissionUpdateResult> {
            var permissionUpdateRequest = PermissionUpdateRequest().apply {
                this.level = level
                this.union_id = union_id
            }
            send(permissionUpdateRequest).subscribe(RxSafeObserver())
            return Observable.create(ObservableOnSubscribe<String>(::observableEmitter))
                    .map {
                        // The anonymous TypeToken subclass carries the reply type to Json.parse,
                        // so each emitted string maps to one PermissionUpdateResult.
                        Json.parse<PermissionUpdateResult>(it, object : TypeToken<PermissionUpdateResult>() {}.type)
                    }.subscribeOn(Schedulers.io())
        }
    }

    internal object Delete : SocketApi() {
        override val api: String = "delete_auth"


        fun delete(union_id: String): Observable<Any> {
            var permissionDeleteRequest = PermissionDeleteRequest().apply {
                this.union_id = union_id
            }
            send(permissionDeleteRequest).subscribe(RxSafeObserver())
            return Observable.create(ObservableOnSubscribe<String>(::observableEmitter))
                    .map {
                        // Parsing to Any accepts whatever structure the reply has. Callers get no
                        // typed result.
                        Json.parse<Any>(it, object : TypeToken<Any>() {}.type)
                    }.subscribeOn(Schedulers.io())
        }
    }

    internal object GetShieldApi : SocketApi() {
        override val api: String = "get_black_list"


        fun getShielInfo(union_id: String): Observable<ShieldInfo> {
            var shieldReuest = ShieldRequest().apply {
                this.union_id = union_id
            }
            send(shieldReuest).subscribe(RxSafeObserver())
            return Observable.create(ObservableOnSubscribe<String>(::observableEmitter))
                    .map {
                        Json.parse<ShieldInfo>(it, object : TypeToken<ShieldInfo>() {}.type)
                    }.subscribeOn(Schedulers.io())
        }
    }

    internal object UpShieldApi : SocketApi() {
        override val api: String = "up_black_list"


        /**
         * black_type is passed through as given. The three up...ShielList functions below each fix
         * a different code.
         */
        fun upShieldList(union_id: String, black_type:String,shieldList:ArrayList<String>): Observable<Any> {
            var upShielInfoRequest = UpShieldInfoRequest().apply {
                this.union_id=union_id
                this.black_type=black_type
                id_list=shieldList
            }
            send(upShielInfoRequest).subscribe(RxSafeObserver())
            return Observable.create(ObservableOnSubscribe<String>(::observableEmitter))
                    .map{
                        Json.parse<Any>(it,object :TypeToken<Any>(){}.type)
                    }.subscribeOn(Schedulers.io())
        }
    }

    fun updatePermission(level: String, union_id: String): Observable<PermissionUpdateResult> {
        return PermissionUpdate.update(level, union_id)
    }

    fun deleteMember(union_id: String): Observable<Any> {
        return Delete.delete(union_id)
    }

    fun getCurrentUserShieldList(): Observable<ShieldInfo> {
        // A null cache means no list is stored yet. The fetch uses the current user's uid, and the
        // !! throws a NullPointerException if getUid returns null.
        if(UserHomeCache.shieldList==null){
            return getShielList(MyUser.getUid()!!).doOnNext {
                // Each emitted ShieldInfo overwrites the cache, so later calls take the else
                // branch. The cache is set only when a reply arrives, so two calls made before
                // then both send a request.
                UserHomeCache.shieldList=it
            }
        }else{
            return UserHomeCache.shieldListObservable
        }
    }

    fun upRoomShielList(union_id: String,shieldList: ArrayList<String>): Observable<Any> {
        // These three wrappers differ only in the black_type code: "1", "2" or "3".
        return UpShieldApi.upShieldList(union_id, "1", shieldList)
    }

    fun upDevShielList(union_id: String,shieldList: ArrayList<String>): Observable<Any> {
        return UpShieldApi.upShieldList(union_id, "2", shieldList)
    }

    fun upSceneShielList(union_id: String,shieldList: ArrayList<String>): Observable<Any> {
        return UpShieldApi.upShieldList(union_id, "3", shieldList)
    }

    /**
     * This always sends a new request and neither reads nor writes UserHomeCache.
     */
    fun getShielList(union_id: String): Observable<ShieldInfo> {
        return GetShieldApi.getShielInfo(union_id)
    }
}
