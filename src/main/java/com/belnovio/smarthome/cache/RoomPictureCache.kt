/*
 * Keeps the room background pictures for each user and gateway as JSON in a separate preferences
 * file, keyed by an MD5 of the user id joined with the gateway serial. The Current methods look up
 * the user and serial and delegate to getCloudRoomPicture or save. Reads come back as an
 * Observable that emits one RoomPicture.
 */
package com.belnovio.smarthome.cache

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson

import com.blankj.utilcode.utils.EncryptUtils
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.module.set.character.room.RoomPicture
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import io.reactivex.Observable

// 家居形象设置
object RoomPictureCache {
    private val prefs: Preferences by lazy {
        Preferences(App.instance, "orange-RoomPictureCache")
    }

    // 获取当前设备的房间背景图片
    fun getCurrentRoomPicture(): Observable<RoomPicture> {
        val uid = MyUser.getUid()
        // If the gateway info or serial is null, a RoomPicture with an empty map is emitted and
        // nothing is read.
        return YaGateway.snInfo?.sn_number?.run {
            getCloudRoomPicture(uid, this)
        } ?: Observable.create { emitter ->
            emitter.onNext(RoomPicture(mutableMapOf()))
        }
    }

    // 保存当前设备的房间背景图片
    fun setCurrentRoomPicture(room: RoomPicture) {
        val uid = MyUser.getUid()
        // No serial means the picture setting is silently not saved.
        YaGateway.snInfo?.sn_number?.also {
            save(uid, it, room)
        }
    }

    fun getCloudRoomPicture(userId: String, sn: String) = Observable.create<RoomPicture> { emitter ->
        emitter.onNext(getKeyMd5(userId, sn).let {
            // A blank stored string yields a RoomPicture with an empty map instead of a parse.
            if (prefs[it].isEmpty()) {
                RoomPicture(mutableMapOf())
            } else {
                fromJson(RoomPicture::class, prefs[it])
            }
        })
    }

    fun save(userId: String, sn: String, order: RoomPicture) {
        getKeyMd5(userId, sn).also {
            prefs[it] = order.toJson()
        }
        prefs.commit()
    }

    /**
     * The two strings are joined with no separator before hashing, so user "u1" with serial "sn9"
     * hashes "u1sn9".
     */
    private fun getKeyMd5(userId: String, sn: String): String = EncryptUtils.encryptMD5ToString(userId + sn)
}
