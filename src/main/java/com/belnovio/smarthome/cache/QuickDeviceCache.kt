/*
 * Keeps the home-screen quick device order for each user and gateway as JSON in its own
 * preferences file, keyed by an MD5 of the user id plus the gateway serial. getCurrentList and
 * setCurrentList read the current user and serial, then hand off to getList or save; each read is
 * an Observable that emits one list.
 */
package com.belnovio.smarthome.cache

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.http.Json
import cn.talrarix.sourdough.http.toJson

import com.blankj.utilcode.utils.EncryptUtils
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import io.reactivex.Observable

// 首页快捷设备的排序
object QuickDeviceCache {
    /**
     * Lazy, so the preferences file is opened only on the first read or write.
     */
    private val prefs: Preferences by lazy {
        Preferences(App.instance, "orange-QuickDevice")
    }

    // 获取当前设备的常用设备排序
    fun getCurrentList(): Observable<ArrayList<LocalDevInfo>> {
        val uid = MyUser.getUid()
        // With no gateway info or serial, storage is never touched and an empty list is emitted.
        return YaGateway.snInfo?.sn_number?.run {
            getList(uid, this)
        } ?: Observable.create { emitter -> emitter.onNext(arrayListOf()) }
    }

    // 保存当前设备的常用设备排序
    fun setCurrentList(order: ArrayList<LocalDevInfo>) {
        val uid = MyUser.getUid()
        // Without a serial the given order is dropped, not stored.
        YaGateway.snInfo?.sn_number?.also {
            save(uid, it, order)
        }
    }

    fun getList(userId: String, sn: String) = Observable.create<ArrayList<LocalDevInfo>> { emitter ->
        emitter.onNext(getKeyMd5(userId, sn).let {
            // A blank stored value means nothing was saved for this user and gateway, so an empty
            // list is emitted rather than parsing.
            if (prefs[it].isEmpty()) {
                arrayListOf()
            } else {
                Json.parseArrayList(prefs[it], LocalDevInfo::class.java)
            }
        })
    }

    fun save(userId: String, sn: String, order: ArrayList<LocalDevInfo>) {
        getKeyMd5(userId, sn).also {
            prefs[it] = order.toJson()
        }
        prefs.commit()
    }

    private fun getKeyMd5(userId: String, sn: String): String = EncryptUtils.encryptMD5ToString(userId + sn)

}
