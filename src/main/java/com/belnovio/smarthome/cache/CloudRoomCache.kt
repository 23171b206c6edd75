/*
 * Stores one cloud room layout per user and gateway in preferences, as JSON under an MD5 key of
 * the user id followed by the gateway serial number. The current-room methods look up the user id
 * and the serial, then hand off to getCloudRoom or save.
 */
package com.belnovio.smarthome.cache

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson

import com.blankj.utilcode.utils.EncryptUtils
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.module.set.character.room.CloudRoom
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import io.reactivex.Observable

object CloudRoomCache {
    private val prefs by lazy {
        Preferences(App.instance, "orange-RoomCache")
    }

    fun getCurrentCloudRoom(): Observable<CloudRoom> {
        val uid = MyUser.getUid()
        // With no gateway serial, storage is not read and an empty room is emitted instead.
        val sn = YaGateway.snInfo?.sn_number ?: return Observable.create {
            it.onNext(CloudRoom(mutableMapOf(), arrayListOf()))
        }
        return getCloudRoom(uid, sn)
    }

    fun setCurrentCloud(room: CloudRoom) {
        val uid = MyUser.getUid()
        YaGateway.snInfo?.let {
            it.sn_number?.let { sn ->
                save(uid, sn, room)
            }
        }
    }

    fun getCloudRoom(userId: String, sn: String): Observable<CloudRoom> {
        // Storage is read on each subscription, and exactly one room is emitted without
        // completing. An empty stored string yields an empty room.
        return Observable.create {
            val room = getKeyMd5(userId, sn).let { key ->
                if (prefs.get(key).isEmpty()) CloudRoom(mutableMapOf(), arrayListOf())
                else prefs.get(key).fromJson<CloudRoom>()!!
            }
            it.onNext(room)
        }
    }

    fun save(userId: String, sn: String, order: CloudRoom) {
        // The value is committed right away, so a later getCloudRoom sees the write.
        prefs[getKeyMd5(userId, sn)] = order.toJson()
        prefs.commit()
    }

    private fun getKeyMd5(userId: String, sn: String): String = EncryptUtils.encryptMD5ToString(userId + sn)
}
