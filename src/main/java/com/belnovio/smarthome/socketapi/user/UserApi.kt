/*
 * Wraps user-related socket commands as RxJava observables. Each call hands a request map or bean
 * to send and subscribes to that result with an RxSafeObserver rather than returning it. It then
 * returns an observable built from the calling object's emitter, which parses each raw string
 * reply with Json into a typed result on the io scheduler. Nested objects inherit send and the
 * emitters, each under its own api name. Identify replies and the user id reach UserHomeCache and
 * userid only through doOnNext, so those writes happen only while a caller is subscribed to the
 * returned observable.
 */
package com.belnovio.smarthome.socketapi.user

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.identify.IdentifyResult
import com.belnovio.smarthome.bean.room.DownPersonSetRequest
import com.belnovio.smarthome.bean.room.DownPersonSetResult
import com.belnovio.smarthome.bean.room.UpPersonSetRequest
import com.belnovio.smarthome.bean.user.ModifyUserName
import com.belnovio.smarthome.bean.user.UserInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.bean.WifiIdentifyResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Each nested object talks to the socket under its own command name from api, while UserApi
 * itself handles "identify".
 */
object UserApi :SocketApi() {
    /**
     * Only the doOnNext in WifiIdentifyApi.wifiIdentify assigns this. Until a wifi identify reply
     * has been parsed, getUserId returns the initial empty string.
     */
    private var userid:String = ""
    override val api: String = "identify"
    /**
     * The send is subscribed here, before the returned observable is created, so the request goes
     * out whether or not the caller ever subscribes.
     */
    fun identify(uuid:String, pwd:String): Observable<IdentifyResult> {
        send(mutableMapOf("unionId" to uuid, "pwd" to pwd)).subscribe(RxSafeObserver())
        // Passing this ties the reply stream to this object's api, "identify", rather than to a
        // nested object's command.
        return Observable.create<String>(observableEmitter(this))
            .map<IdentifyResult> {
                Json.parse(it, object :TypeToken<IdentifyResult>(){}.type)
            }
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // The cache is overwritten with every parsed reply, so a later identify replaces
                // the earlier result.
                UserHomeCache.identifyInfo = it
            }
    }

    /**
     * Fetches the profile through GetInfo, then copies auth_time and level from each reply into
     * the cached gateway's user_info. If gatewayInfo is null, run is skipped and the reply passes
     * through unchanged.
     */
    fun getInfo(uuid:String): Observable<UserInfo> {
        return GetInfo.info(uuid)
            .doOnNext {
                UserHomeCache.gatewayInfo?.run {
                    user_info.auth_time = it.auth_time
                    user_info.level = it.level
                }
            }
    }

    fun modifyInfo(user_name:String): Observable<ModifyUserName> {
        return ModifyInfo.modify(user_name)
    }

    fun bindXgToken(token:String): Observable<Any?> {
        return BindXGtoken.bind(token)
    }

    fun getUserId(): String {
        return userid
    }

    /**
     * Extends WifiSocketApi and reads replies through wifiObservableEmitter, not the SocketApi
     * emitter the other objects here use.
     */
    object WifiIdentifyApi : WifiSocketApi() {
        override val api: String = "identify_wifi"

        fun wifiIdentify(uuid:String,pwd:String): Observable<WifiIdentifyResult> {
            send(mutableMapOf("unionId" to uuid,"pwd" to pwd)).subscribe(RxSafeObserver())
            return Observable.create<String>(wifiObservableEmitter(this))
                .map<WifiIdentifyResult> {
                    Json.parse(it, object :TypeToken<WifiIdentifyResult>(){}.type)
                }
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    UserHomeCache.wifiIdentifyInfo = it
                    // Writes the outer UserApi.userid, which is what links this nested object to
                    // getUserId.
                    userid = it.user_id
                }
        }
    }

    object ModifyInfo : SocketApi() {
        override val api: String = "edit_user_information"

        /**
         * The returned observable only parses the reply; unlike getInfo, nothing is written to
         * UserHomeCache.
         */
        fun modify(user_name:String): Observable<ModifyUserName> {
            send(HashMap<String, String?>().apply {
                put("user_name",user_name)
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<ModifyUserName> {
                    Json.parse(it, object : TypeToken<ModifyUserName>() {}.type)
                }
                .subscribeOn(Schedulers.io())
        }
    }

    object GetInfo : SocketApi() {
        override val api: String = "get_user_information"

        fun info(uuid:String): Observable<UserInfo> {
            send(HashMap<String, String?>().apply {
                // This request uses the key "union_id", while both identify calls send the uuid as
                // "unionId".
                put("union_id",uuid)
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<UserInfo> {
                    Json.parse(it, object : TypeToken<UserInfo>(){}.type)
                }
                .subscribeOn(Schedulers.io())
        }
    }

    object BindXGtoken : SocketApi() { // 绑肖XG信鸽 token
        override val api: String = "up_token"
        fun bind(token:String): Observable<Any?> {
            send(HashMap<String, String?>().apply {
                put("token" , token)
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<Any?> {
                    // The reply is parsed into an untyped Any, so callers get whatever structure
                    // Json.parse builds for it.
                    Json.parse(it, object : TypeToken<Any>(){}.type)
                }
                .subscribeOn(Schedulers.io())
        }
    }

    /**
     * All three uploads send the caller's JSON string as content; only set_type differs:
     * uplodingQuickDev sends "1", uplodingQuickScene "2" and uplodingRoom "3". DownPersonSet's
     * downDev, downScene and downRoom use the same three codes.
     */
    object UpPersonSet : SocketApi() {
        override val api: String = "up_person_set"

        fun uplodingRoom(json:String):Observable<Any?> {
            // The room upload builds an UpPersonSetRequest bean, while the other two uploads put
            // set_type and content into a HashMap.
            send(UpPersonSetRequest().apply {
                set_type = "3"
                content = json
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<Any?> {
                    Json.parse(it, object : TypeToken<Any>(){}.type)
                }
                .subscribeOn(Schedulers.io())

        }

        fun uplodingQuickDev(json:String):Observable<Any?> {
            send(HashMap<String, String?>().apply {
                put("set_type","1")
                put("content",json)
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<Any?> {
                    Json.parse(it, object : TypeToken<Any>(){}.type)
                }
                .subscribeOn(Schedulers.io())

        }

        fun uplodingQuickScene(json:String):Observable<Any?> {
            send(HashMap<String, String?>().apply {
                put("set_type","2")
                put("content",json)
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<Any?> {
                    Json.parse(it, object : TypeToken<Any>(){}.type)
                }
                .subscribeOn(Schedulers.io())

        }
    }

    /**
     * Each download sends only a set_type and parses the reply as DownPersonSetResult, whichever
     * category was requested.
     */
    object DownPersonSet : SocketApi() {
        override val api: String = "down_person_set"

        fun downRoom():Observable<DownPersonSetResult> {
            send(DownPersonSetRequest().apply {
                set_type = "3"
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<DownPersonSetResult> {
                    Json.parse(it, object : TypeToken<DownPersonSetResult>(){}.type)
                }
                .subscribeOn(Schedulers.io())
        }

        fun downDev():Observable<DownPersonSetResult> {
            send(DownPersonSetRequest().apply {
                set_type = "1"
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<DownPersonSetResult> {
                    Json.parse(it, object : TypeToken<DownPersonSetResult>(){}.type)
                }
                .subscribeOn(Schedulers.io())
        }

        fun downScene():Observable<DownPersonSetResult> {
            send(DownPersonSetRequest().apply {
                set_type = "2"
            }).subscribe(RxSafeObserver())
            return Observable.create<String>(observableEmitter(this))
                .map<DownPersonSetResult> {
                    Json.parse(it, object : TypeToken<DownPersonSetResult>(){}.type)
                }
                .subscribeOn(Schedulers.io())
        }
    }
}
