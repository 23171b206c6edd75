/*
 * Shows quick scenes in two three-column grids: scenes already added and all scenes that can be
 * added. initData fetches the scene list, keeps only cached quick scenes whose ids are still in
 * it, writes that back to LocalSetCache and fills both grids. The cloud popup either uploads the
 * cached quick scene ids or downloads ids, matches them against sceneList and reloads. sceneList
 * is shared state set inside initData and read by the download handler, so downloaded ids only
 * match once a load has finished.
 */
package com.belnovio.smarthome.module.set.character.quickscene

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.MyPopupMenu
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.cache.LocalSetCache
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import com.belnovio.smarthome.socketapi.user.UserApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.norvezo.kdroid.kandy.etc.toast

class QuickSceneActivity : BaseActivity() {

    private val addedSceneAdapter: AddedQuickSceneAdapter =
        AddedQuickSceneAdapter(arrayListOf())
    private val notAddedSceneAdapter: NotAddedQuickSceneAdapter =
        NotAddedQuickSceneAdapter(arrayListOf())
    /**
     * Starts empty and is replaced on each initData; a download handled before then matches
     * nothing and stores an empty list.
     */
    var sceneList: ArrayList<SceneListResult.ScenListBean> = arrayListOf()

    private val popupMenu: MyPopupMenu by lazy {
        MyPopupMenu.create()
            .setContentView(this, R.layout.popmenu_room_cloud)
            .setFocusAndOutsideEnable(true)
            .apply()
    }
    /**
     * Reading this in initList forces the lazy popup to inflate during onCreate, before it is
     * first shown.
     */
    private val vUploading: PopMenuItem by lazy {
        popupMenu.findViewById(R.id.vUploading) as PopMenuItem
    }
    private val vDownload: PopMenuItem by lazy {
        popupMenu.findViewById(R.id.vDownload) as PopMenuItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_scene)
        initiliza()
    }


    private fun initiliza() {
        initList()
        initData()
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.vAddedSceneList).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = addedSceneAdapter
        }
        findViewById<RecyclerView>(R.id.vNotAddedSceneList).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = notAddedSceneAdapter
        }
        findViewById<ImageView>(R.id.vCloud).setOnClickListener {
            showPop()
        }
        vUploading.setOnClickListener {
            popupMenu.dismiss()
            // Only the scene ids are sent; a null cache gives null here and the failure toast
            // instead of an upload.
            val json =  LocalSetCache.getQuickScene()?.map { it.scen_id } ?.toJson()
            if(json != null){
                UserApi.UpPersonSet.uplodingQuickScene(json)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            toast(resources.getString(R.string.person_set_two_title_room_individuality_uploading_success))
                        })
            }else{
                toast(resources.getString(R.string.person_set_two_title_room_individuality_uploading_json_null))
            }
        }
        vDownload.setOnClickListener {
            popupMenu.dismiss()
            UserApi.DownPersonSet.downScene()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {

                        // Empty content leaves the cache and both grids untouched.
                        if (it.content.isNotEmpty()){
                            val downList : ArrayList<Any?> = fromJson(ArrayList<Any?>()::class, it.content)
                            // keep only the known scenes whose ids were downloaded
                            val list : ArrayList<SceneListResult.ScenListBean> = arrayListOf()
                            // For example, downloaded ids A and C against a sceneList holding A
                            // and B keep only scene A. Matching uses equals on the parsed values,
                            // so each id must parse to the same type as scen_id.
                            list.addAll(sceneList.filter { scen -> downList.contains(scen.scen_id) })
                            LocalSetCache.setQuickScene(list)
                            // Reloading fetches the scene list again and prunes the list just
                            // stored against it.
                            this.initData()
                        }
                    })
        }

        // Each not-added click reloads the added grid from the cache observable.
        notAddedSceneAdapter.clickItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                refreshCacheData()
            })
        // Each added click only redraws the not-added grid from the data it already holds.
        addedSceneAdapter.clickItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                notAddedSceneAdapter.notifyDataSetChanged()
            })
    }

    fun initData() {
        SceneListApi
            .getShieldSceneList()
            .map {
                this.sceneList = it
                // drop cached quick scenes that are no longer in the scene list
                val list: ArrayList<SceneListResult.ScenListBean> = arrayListOf()
                // For example, cached ids 1, 4 and scene ids 1, 2, 3 keep only 1; a null cache
                // becomes an empty list.
                list.addAll(LocalSetCache.getQuickScene()?.filter { bean -> sceneList.map { it.scen_id }.contains(bean.scen_id) } ?: arrayListOf())
                return@map list
            }
            .doOnNext(Consumer {
                // The pruned list is written on the io thread before the main thread updates the
                // grids.
                LocalSetCache.setQuickScene(it)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The not-added grid always gets the full scene list, whatever has been added.
                notAddedSceneAdapter.refreshList(sceneList)
                refreshCacheData()
            })
    }

    private fun refreshCacheData() {
        // Each call adds a new subscription to the cache observable.
        LocalSetCache.quickSceneObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                addedSceneAdapter.refreshList(it)
            })
    }

    private fun showPop() {
        // Drops the popup under the cloud icon, offset 3 pixels down.
        popupMenu.showAsDropDown(findViewById<ImageView>(R.id.vCloud), 0, 3)
    }
}
