/*
 * Wraps the gateway socket requests for scenes: listing them, hiding shielded ones, running one,
 * reading its steps, and adding, editing or deleting it. getOriginalSceneList serves the cached
 * list while its scene_ver matches the gateway's. Otherwise it fetches the list, orders it by
 * UserHomeCache.sceneSortList, caches it and copies the new version into gatewayInfo.
 * getShieldSceneList and the private quick-scene list build on that result. Each nested object
 * binds one api name to fetch, and Step also turns step maps into typed command objects through a
 * JSON round trip.
 */
package com.belnovio.smarthome.socketapi.scene

import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson

import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.scene.SceneCommit
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.scene.StepDefenseCmd
import com.belnovio.smarthome.bean.scene.StepDeviceCmd
import com.belnovio.smarthome.bean.scene.StepExitCmd
import com.belnovio.smarthome.bean.scene.StepMsgCmd
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.cache.LocalSetCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.permission.PermissionApi

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

object SceneListApi : SocketApi() {

    override val api: String = "getScenBas"

    fun getOriginalSceneList():Observable<SceneListResult>{
        // 缓存的场景版本与网关的场景版本一致时直接使用缓存
        if (UserHomeCache.sceneList!=null&&UserHomeCache.gatewayInfo!=null&& UserHomeCache.sceneList!!.scene_ver==UserHomeCache.gatewayInfo!!.data_ver.scene_ver){
            // The cache is used only when sceneList and gatewayInfo are both present and their
            // versions are equal; if either is null, the code falls through to a network fetch.
            return UserHomeCache.sceneListObservable
        }

        return fetch(Any(), SceneListResult::class.java)
            .doOnNext {
                // Each scene found in sceneSortList gets its position there as sortIndex. For
                // example, sort list [b, a] with scenes [a, b] gives a=1 and b=0, so the order
                // becomes b, a. If an id appears twice in the sort list, the later position wins,
                // because the loop does not stop at the first match.
                val sortedSceneList=SceneListResult().apply {
                    scene_ver = it.scene_ver
                    val scenList=ArrayList<SceneListResult.ScenListBean>()
                    if (UserHomeCache.sceneSortList!=null)
                    for (i in 0 until UserHomeCache.sceneSortList!!.size){
                        for (j in 0 until it.scen_list.size){
                            if (UserHomeCache.sceneSortList!![i]==it.scen_list[j].scen_id){
                                //排序 用于前段使用
                                it.scen_list[j].sortIndex = i
                            }

                        }
                    }
                    // sortedBy is a stable sort, so scenes with equal sortIndex keep the order the
                    // server sent them in.
                    scenList.addAll(it.scen_list.sortedBy { it.sortIndex })
                    scen_list = scenList
                }
                // Once this is stored, a later call with an unchanged gateway scene_ver returns
                // early from the cache check above.
                UserHomeCache.sceneList = sortedSceneList
                //刷新scene_ver
                val gatewayInfo = UserHomeCache.gatewayInfo
                if(gatewayInfo!=null)
                {
                    // The version is changed on the cached object and then assigned back through
                    // the property, so the cache holds the new scene_ver.
                    gatewayInfo.data_ver.scene_ver = it.scene_ver
                    UserHomeCache.gatewayInfo =gatewayInfo
                }

            }
            .map {
                // Builds a second sorted result for the subscriber, separate from the cached one,
                // but both wrap the same ScenListBean instances. The sortIndex values were already
                // set in doOnNext.
                SceneListResult().apply {
                    scene_ver = it.scene_ver
                    val scenList=ArrayList<SceneListResult.ScenListBean>()
                    if (UserHomeCache.sceneSortList!=null)
                        for (i in 0 until UserHomeCache.sceneSortList!!.size){
                            for (j in 0 until it.scen_list.size){
                                if (UserHomeCache.sceneSortList!![i]==it.scen_list[j].scen_id){
                                    //排序 用于前段使用
                                    it.scen_list[j].sortIndex = i
                                }

                            }
                        }
                    scenList.addAll(it.scen_list.sortedBy { it.sortIndex })
                    scen_list = scenList
                }
            }
    }

    fun getShieldSceneList():Observable<java.util.ArrayList<SceneListResult.ScenListBean>>{
        // zip pairs the shield list with the scene list. An error from either source fails the
        // combined stream. A scene is kept only when its scen_id is absent from
        // shieldInfo.scen_list.
        return  Observable.zip(PermissionApi.getCurrentUserShieldList(), getOriginalSceneList(), BiFunction<ShieldInfo, SceneListResult, java.util.ArrayList<SceneListResult.ScenListBean>>{ shieldInfo, sceneList ->
            return@BiFunction ArrayList<SceneListResult.ScenListBean>().apply { addAll( sceneList.scen_list.filter {
                // 判断每一个场景是不是在屏蔽列表里面,不在就留下数据
                !shieldInfo.scen_list.contains(it.scen_id)
            }) }
        })

    }


    // 过滤出设置为首页快捷场景的场景
    private fun getHomeQuickSceneList(): Observable<java.util.ArrayList<SceneListResult.ScenListBean>>{
        // Starts from the list with shielded scenes already removed.
        return getShieldSceneList()
            .map { allScene ->
                val sceneIdList=LocalSetCache.getQuickScene()
                val list= java.util.ArrayList<SceneListResult.ScenListBean>()
                // With no saved quick-scene ids, the list stays empty.
                if (sceneIdList != null && sceneIdList.size > 0) {
                    list.addAll(allScene.filter { scene -> sceneIdList.map { it.scen_id }.contains(scene.scen_id) })
                }
                // The filtered list is written back, so saved quick scenes that are now shielded
                // or no longer in the list are dropped from local settings.
                LocalSetCache.setQuickScene(list)
                list

            }
    }

    // 执行场景
    fun executeScene(scene_id:String):Observable<Any>
    {
        return Execute.execute(scene_id)
    }
    // 获取场景步骤
    fun getStepList(scen_id:String):Observable<StepResult>
    {
        return Step.getStepList(scen_id)
    }

    // 修改场景
    fun modifyScene(sceneBase:SceneListResult.ScenListBean,stepList:java.util.ArrayList<StepResult.ScenListBean>):Observable<Any>{
        // Add and edit send the same SceneCommit payload and differ only in the api name of the
        // object that sends it.
        val scenCommit= SceneCommit(sceneBase,stepList)
        return ModifyScene.modify(scenCommit)
    }
    // 添加场景
    fun addScene(sceneBase:SceneListResult.ScenListBean,stepList:java.util.ArrayList<StepResult.ScenListBean>):Observable<Any>{
        val scenCommit= SceneCommit(sceneBase,stepList)
        return AddScene.add(scenCommit)
    }

    // 删除场景 isReallyDelete: 是否是真的删除
    fun deleteScene(scen_id:String,isReallyDelete:Boolean):Observable<Any>{
       return DeleteScene.delete(scen_id,isReallyDelete)
    }



    /**
     * Each nested object overrides api, so its inherited fetch sends the request under that
     * command name.
     */
    private object Execute : SocketApi() {
        override val api = "execute_scen"
        fun execute(scene_id: String): Observable<Any> {
            var map = HashMap<String, Any>().apply {
                put("scen_id", scene_id)
            }
            return fetch(map, Any::class.java)
        }

    }


    private object DeleteScene : SocketApi() {
        override val api = "delete_scen"
        fun delete(scene_id: String,isReallyDelete:Boolean): Observable<Any> {
            val map = HashMap<String, Any>().apply {
                put("scen_id", scene_id)
                // The delete flag is sent only for a real delete; otherwise the request carries
                // just scen_id.
                if (isReallyDelete) put("delete", "1")
            }
            return fetch(map, Any::class.java)
        }

    }


    /**
     * Sends the whole SceneCommit as the request body and returns the reply untyped.
     */
    object AddScene : SocketApi() {
        override val api = "add_scen"
        fun add(sceneCommit: SceneCommit): Observable<Any> {

            return fetch(sceneCommit, Any::class.java)
        }

    }

    object ModifyScene : SocketApi() {
        override val api = "edit_scen"
        fun modify(sceneCommit: SceneCommit): Observable<Any> {
            return fetch(sceneCommit, Any::class.java)
        }

    }

    object Step : SocketApi() {

        /**
         * 获取场景下所有步骤
         * {
        "scen_id":"1458000056"
        }
         *
         */
        override val api = "getScenDeta"
        fun getStepList(scen_id: String): Observable<StepResult> {
            val map = HashMap<String, Any>().apply {
                put("scen_id", scen_id)
            }
            // The reply is parsed as StepResult.
            return fetch(map, StepResult::class.java)
        }

        // 传入设备id  设备类型dev_type, cmd内容 生成设备单步命令
        fun getDeviceStepMap(dev_id: String, dev_type: String,dev_cmd:HashMap<String, Any>?): HashMap<String, Any> {
            val map = HashMap<String, Any>().apply {
                put("dev_id", dev_id)
                put("dev_type", dev_type)
                // A null command is replaced by an empty map, so the dev_cmd key is always
                // present.
                put("dev_cmd", dev_cmd?:HashMap<String,Any>())
            }
            return map
        }
   // 获取设备步骤的对象
        fun getDevStepObj(map:HashMap<String, Any>):StepDeviceCmd{
           // The map is serialized to JSON and parsed back, so its keys must match StepDeviceCmd's
           // fields to be carried over.
           return fromJson(StepDeviceCmd::class, toJson(map))
        }
        // 传入content,看来这是一句串
        fun getMsgStepMap(content: String): HashMap<String, Any> {
            // Builds the content map that getMsgStepObj turns into a StepMsgCmd.
            val map = HashMap<String, Any>().apply {
                put("content", content)
            }
            return map
        }

        fun getMsgStepObj(map:HashMap<String, Any>):StepMsgCmd{
            // Same JSON round trip as the device step, here into StepMsgCmd.
            return fromJson(StepMsgCmd::class, toJson(map))
        }

        fun getDefenseMap(model:String): HashMap<String, Any>
        {
            // Builds the model map that getDefenseObj turns into a StepDefenseCmd.
            val map = HashMap<String, Any>().apply {
                put("model", model)
            }
            return map
        }

        fun getDefenseObj(map:HashMap<String, Any>):StepDefenseCmd{
            // Same JSON round trip as the device step, here into StepDefenseCmd.
            return fromJson(StepDefenseCmd::class, toJson(map))
        }
        fun getExitMap():HashMap<String, Any>{
            val map = HashMap<String, Any>().apply {
                // The exit step carries only this fixed flag value, with no other parameters.
                put("exit", MX_TYPE_EXIT_VALUE)//结束后的标记
            }
            return map
        }
        fun getExitObj(map: HashMap<String, Any>): StepExitCmd {
            // Same JSON round trip as the other steps, here into StepExitCmd.
            return fromJson(StepExitCmd::class, toJson(map))
        }
        // 设备的步骤类型
        const val MX_TYPE_DEVICE ="1"
        // 音乐的步骤类型
        const val MX_TYPE_MUSIC="2"
        // 设防/撤防的步骤类型
        const val MX_TYPE_DEFENSE="3"
        // 文字消息的步骤类型
        const val MX_TYPE_MSG="4"
        // 结束后的标记
        const val MX_TYPE_EXIT="5"
        // 结束后的标记的值
        const val MX_TYPE_EXIT_VALUE="1"
    }

}
