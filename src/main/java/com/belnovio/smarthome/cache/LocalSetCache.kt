/*
 * Keeps local settings, namely the account history and the quick-action scenes, in preferences,
 * with in-memory copies that are filled on first read or on write. Setters ignore null, write to
 * preferences, commit and then update the memory copy. Getters prefer the memory copy.
 */
package com.belnovio.smarthome.cache

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.http.Json
import cn.talrarix.sourdough.http.toJson

import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.bean.scene.SceneListResult

import io.reactivex.Observable

object LocalSetCache {
    private const val ACCOUNT_HISTORY = "account_history"//帐号历史记录
    private const val ROOM_PICTURE_URI = "room_picture_uri"//房间图片在磁盘上的uri
    private const val LOCAL_ROOM_MANAGER_INFO = "local_room_manager_info"//本地房间管理信息
    private const val QUICK_DEVICE_INFO = "quick_device_info"//快捷操作设备信息
    private const val QUICK_SCENE_INFO = "quick_scene_info"//快捷操作场景信息
    private const val CLOUD_ROOM_MANAGER_INFO = "cloud_room_manager_info"//云端房间管理信息

    private val prefs by lazy {
        Preferences(App.instance, "orange-shu-chun-yan-localset")
    }

    private var accountHistory: String? = null
    fun getAccountHistory(): String? {
        // The stored value is returned until a setter fills the memory copy.
        return accountHistory ?: prefs.get(ACCOUNT_HISTORY)
    }

    fun setAccountHistory(value: String?) {
        if (null != value) {
            prefs.set(ACCOUNT_HISTORY, value)
            prefs.commit()
            accountHistory = value
        }
    }

    private var quickScene: ArrayList<SceneListResult.ScenListBean>? = null
    //获取快捷操作场景
    fun getQuickScene(): ArrayList<SceneListResult.ScenListBean>? {
        // The stored JSON is parsed only once. If nothing is stored, null is returned and the read
        // is retried on the next call.
        if (quickScene == null) {
            if (prefs.get(QUICK_SCENE_INFO).isNotEmpty())
                quickScene = Json.parseArrayList(prefs.get(QUICK_SCENE_INFO), SceneListResult.ScenListBean::class.java)
        }

        return quickScene
    }

    fun setQuickScene(value: ArrayList<SceneListResult.ScenListBean>?) {
        if (null != value) {
            prefs.set(QUICK_SCENE_INFO, value.toJson())
            prefs.commit()
            quickScene = value
        }
    }

    /**
     * Runs on each subscription. It emits the quick scene list only when one exists and then
     * completes, so an empty store yields completion with no items.
     */
    var quickSceneObservable = Observable.create<ArrayList<SceneListResult.ScenListBean>> {
        if (LocalSetCache.getQuickScene() != null) {
            it.onNext(getQuickScene()!!)
        }
        it.onComplete()
    }


}
