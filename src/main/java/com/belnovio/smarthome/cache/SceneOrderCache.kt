/*
 * Keeps the user's ordered list of quick scene ids for each gateway as a JSON string array in its
 * own preferences file. The key is an MD5 of the user id followed by the gateway serial.
 * setCurrentOrder and getCurrentOrder resolve the current user and serial, then call save or
 * getOrder, which emits one list.
 */
package com.belnovio.smarthome.cache

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.http.Json
import cn.talrarix.sourdough.http.toJson

import com.blankj.utilcode.utils.EncryptUtils
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import io.reactivex.Observable

// 首页快捷场景的排序
object SceneOrderCache {
    private val prefs: Preferences by lazy {
        Preferences(App.instance, "orange-sceneOrder")
    }

    // 获取当前设备的常用场景id排序
    fun getCurrentOrder(): Observable<ArrayList<String>> {
        val uid = MyUser.getUid()
        // With no gateway serial known, an empty id list is emitted without reading storage.
        return YaGateway.snInfo?.sn_number?.run {
            getOrder(uid, this)
        } ?: Observable.create { emitter -> emitter.onNext(arrayListOf()) }
    }

    // 保存当前设备的常用场景id排序
    fun setCurrentOrder(order: ArrayList<String>) {
        val uid = MyUser.getUid()
        // The order is saved only when a serial is present; otherwise the call does nothing.
        YaGateway.snInfo?.sn_number?.also {
            save(uid, it, order)
        }
    }

    fun getOrder(userId: String, sn: String) = Observable.create<ArrayList<String>> { emitter ->
        emitter.onNext(getKeyMd5(userId, sn).let {
            // A blank value means no order is stored, so an empty list is emitted.
            if (prefs[it].isEmpty()) {
                arrayListOf()
            } else {
                Json.parseArrayList(prefs[it], String::class.java)
            }
        })
    }

    fun save(userId: String, sn: String, order: ArrayList<String>) {
        getKeyMd5(userId, sn).also {
            prefs[it] = order.toJson()
        }
        // Committed straight after the write, so the stored order is kept in the preferences file.
        prefs.commit()
    }

    private fun getKeyMd5(userId: String, sn: String): String = EncryptUtils.encryptMD5ToString(userId + sn)

}
