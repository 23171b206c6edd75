/*
 * Keeps the signed-in user's credentials and session state in one process-wide object. Account,
 * password, uid and token are read from a preferences store and decrypted with AES when the object
 * is first used, and they are written back encrypted. login() replays the stored credentials only
 * if the saved online flag was set. login and smsLogin pass the server reply to RetrofitHelper and
 * then to saveLoginInfo, which updates memory and storage together. logout clears the session, the
 * user caches and any open sockets. The displayed name and picture come from
 * UserHomeCache.identifyInfo when it is present.
 */
package com.belnovio.smarthome.module.user

import android.content.Context

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.etc.asErrorResult
import cn.talrarix.sourdough.http.NotLoginException

import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.app.AppNative
import com.belnovio.smarthome.base.http.RetrofitHelper
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.bean.identify.IdentifyResult
import com.belnovio.smarthome.bean.user.LoginResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.login.LoginActivity
import com.belnovio.smarthome.socketapi.user.UserApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.bean.WifiIdentifyResult

import io.reactivex.Observable

object MyUser {

    /**
     * K_ACCOUNT backs both account and phone, and K_PWD backs both accountPwd and pwd, so each
     * pair starts out with the same value.
     */
    private const val K_ACCOUNT = "a"
    private const val K_PWD = "p"
    private const val K_ONLINE = "s"
    private const val K_UID = "k_uid"
    private const val K_TOKEN = "k_token"
    private const val UNIONID = "unionId"
    private const val K_SN = "k_sn"
    private const val K_UPLOAD_TIME = "k_upload_time"
    private const val I_PWD = "pwd"

    /**
     * These are the values of state; isOnline treats both LOGIN and QUICK_LOGIN as online.
     */
    private const val OFFLINE = 0
    private const val LOGIN = 1
    private const val QUICK_LOGIN = 2

    /**
     * Opened lazily, but the property initializers below read it as soon as MyUser is first
     * touched, so App.instance must exist by then.
     */
    private val prefs by lazy {
        Preferences(App.instance, "orange-shu-chun-yan")
    }

    /**
     * Read and decrypted once, when the object is initialized; after that, only assignments or
     * saveLoginInfo change these fields.
     */
    var account = decrypt(prefs.get(K_ACCOUNT))
    var accountPwd = decrypt(prefs.get(K_PWD))
    private var pwd: String = decrypt(prefs.get(K_PWD))
    private var uid: String = decrypt(prefs.get(K_UID))
    private var token: String = decrypt(prefs.get(K_TOKEN))

    var phone : String = decrypt(prefs.get(K_ACCOUNT))
        private set

    fun getPwd(): String = pwd

    /** 只写入本地存储，不修改当前内存中的密码 */
    fun setPwd(pwd: String) {
        prefs.set(K_PWD, encrypt(pwd))
        prefs.commit()
    }

    fun getUid(): String = uid

    /** 只写入本地存储，不修改当前内存中的uid */
    fun setUid(uid: String) {
        prefs.set(K_UID, encrypt(uid))
        prefs.commit()
    }

    fun getToken(): String = token

    /**
     * Unlike setPwd and setUid, this updates the in-memory value as well as the stored one.
     */
    fun setToken(token: String) {
        this.token = token
        prefs.set(K_TOKEN, encrypt(token))
        prefs.commit()
    }

    /**
     * A non-empty account is also required, so a stored online flag with an empty account still
     * reads as false.
     */
    @JvmStatic
    val isOnline: Boolean
        get() = (state == LOGIN || state == QUICK_LOGIN) && account.isNotEmpty()

    /**
     * 获取用户头像
     */
    var pic = ""
        get() {
            // Uses the cached identify result's user_info.pic when there is one; the backing field
            // is used when no result is cached or its pic is null.
            return if (UserHomeCache.identifyInfo == null)
                field
            else
                UserHomeCache.identifyInfo!!.user_info?.pic ?: field
        }
        set(value) {
            // Writes the value into the cached identify result and assigns that same object back
            // to the cache. The backing field is kept too, so the value stays available after the
            // cache is cleared.
            if (UserHomeCache.identifyInfo != null) {
                val identifyResult = UserHomeCache.identifyInfo
                identifyResult!!.user_info.pic = value
                UserHomeCache.identifyInfo = identifyResult
            }
            field = value
        }

    /**
     * 获取用户名
     */
    var name = ""
        get() {
            // Resolved the same way as pic, using user_name.
            return if (UserHomeCache.identifyInfo == null)
                field
            else
                UserHomeCache.identifyInfo!!.user_info?.user_name ?: field
        }
        set(value) {
            if (UserHomeCache.identifyInfo != null) {
                val identifyResult = UserHomeCache.identifyInfo
                identifyResult!!.user_info.user_name = value
                UserHomeCache.identifyInfo = identifyResult
            }
            field = value
        }
    /**
     * These two values live only in memory and start empty; identify and wifiIdentiFy send them.
     * Unlike iPwd and unionId below, they are not persisted.
     */
    var i_unionId: String = ""

    var i_pwd = ""


    /** 当前在线状态 */
    private var state = if (prefs.get(K_ONLINE, false)) LOGIN else OFFLINE

    /**
     * 云采曲线上传时间间隔
     */
    var uploadTime: Int = 30.asErrorResult {
        // Read from storage once, when the object is initialized; the setter commits every
        // assignment immediately.
        prefs.get(K_UPLOAD_TIME, 30)
    }
        set(value) {
            field = value
            prefs.set(K_UPLOAD_TIME, field)
            prefs.commit()
        }


    /**
     * Decrypted from storage on every read instead of being held in a field.
     */
    var iPwd
        get() = decrypt(prefs.get(I_PWD))
        set(value) {
            prefs.set(I_PWD, encrypt(value))
            prefs.commit()
        }

    var unionId
        get() = decrypt(prefs.get(UNIONID))
        set(value) {
            prefs.set(UNIONID, encrypt(value))
            prefs.commit()
        }

    /**
     * 登录
     */
    @JvmStatic
    fun login(): Observable<LoginResult> {
        ALog.e("online = $state\nphone = $account")
        // Replays only when state is LOGIN and both account and pwd are non-empty; otherwise it
        // fails with NotLoginException without any request.
        return if (state == LOGIN && account.isNotEmpty() && pwd.isNotEmpty()) {
            login(account, pwd)
        } else {
            // 未登录或用户名密码为空 则以失败告终
            Observable.error(NotLoginException())
        }
    }

    @JvmStatic
    fun login(phone: String, pwd: String): Observable<LoginResult> {
        // Because this runs in doOnNext, credentials are saved only when a result is emitted to a
        // subscriber.
        return UserService.login(phone, pwd).doOnNext {
            RetrofitHelper.resolveLoginResult(it)
            saveLoginInfo(phone, pwd, it.userId, it.token)
        }
    }

    @JvmStatic
    fun smsLogin(phone: String, sms: String): Observable<LoginResult> {
        return UserService.smsLogin(phone, sms).doOnNext {
            RetrofitHelper.resolveLoginResult(it)
            // Stores the password returned by the server, so a later login() can replay it.
            saveLoginInfo(phone, it.pwd, it.userId, it.token)
        }
    }

    @JvmStatic
    fun saveLoginInfo(phone: String, pwd: String, uid: String, token: String) {
        // All five values go to storage in a single commit.
        account = phone
        accountPwd = pwd
        this.pwd = pwd
        state = LOGIN

        this.uid = uid
        this.token = token
        this.phone = phone

        prefs.set(K_ACCOUNT, encrypt(phone))
        prefs.set(K_PWD, encrypt(pwd))
        prefs.set(K_ONLINE, true)
        prefs.set(K_UID, encrypt(uid))
        prefs.set(K_TOKEN, encrypt(token))
        prefs.commit()
    }

    @JvmStatic
    fun logout(){
        // In storage only the online flag is cleared; account, password, uid and token stay saved,
        // and account and accountPwd stay in memory.
        state = OFFLINE
        prefs.set(K_ONLINE, false)
        prefs.commit()

        // These setters also blank the name and picture in the cached identify result before the
        // caches are cleared.
        pic = ""
        name = ""
        uid = ""
        token = ""
        pwd = ""
        //清除APP缓存
        UserHomeCache.clearCache()
        UserHomeCache.clearWifiCache()

        if(SocketApiManager.isConnected) SocketApiManager.socketClient.localSocketClient.disconnect()
        if (WifiSocketApiManager.wifiSocketIsConnected) {
            WifiSocketApiManager.wifiSocketClient.localSocketClient.disconnect()
        }
    }

    /**
     * 判断用户是否已登录
     * 如果用户未登录，则弹出登录框
     *
     * @return 是否已登录
     */
    @JvmStatic
    fun checkLogin(context: Context): Boolean {
        // Starting LoginActivity does not wait for it, so the value returned is still the state at
        // the time of the call.
        return if (!isOnline) {
            LoginActivity.start(context)
            isOnline
        } else {
            isOnline
        }
    }

    fun identify(): Observable<IdentifyResult> {
        // Calls the API only when no identify result is cached; otherwise it returns the cached
        // observable.
        return if (UserHomeCache.identifyInfo == null) {
            UserApi.identify(i_unionId, i_pwd)
        } else {
            ALog.i("UserHomeCache.identifyInfoObservable ===> ")
            UserHomeCache.identifyInfoObservable
        }
    }

    fun wifiIdentiFy(): Observable<WifiIdentifyResult> {
        return if (UserHomeCache.wifiIdentifyInfo == null) {
            ALog.i("getUnionId=====>" + i_unionId)
            UserApi.WifiIdentifyApi.wifiIdentify(i_unionId, i_pwd)
        } else {
            ALog.i("UserHomeCache.identifyInfoObservable ===> ")
            UserHomeCache.wifiIdentifyInfoObservable
        }
    }


    /**
     * Both helpers delegate to AppNative.aesCoder.
     */
    private fun decrypt(text: String): String {
        return AppNative.aesCoder.decrypt(text)
    }

    private fun encrypt(text: String): String {
        return AppNative.aesCoder.encrypt(text)
    }

}
