/*
 * Lets the user pick which scenes are shielded for one member, then uploads that choice. The
 * member's shield list and the full scene list are fetched together. Scenes whose id is in the
 * shield list fill the added grid, and the not-added grid gets both lists. Clicks in either grid
 * edit sceneShielList and refresh the other grid. Commit sends the ids of sceneShielList and is
 * ignored until loading has succeeded.
 */
package com.belnovio.smarthome.module.set.system.member.permission.scene

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start as startActivity
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.bean.permission.ShieldInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.socketapi.permission.PermissionApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

class ScenePermissionActivity : BaseActivity() {

    companion object {
        const val KEY_MEMBER = "key_member"

        fun start(context: Context, member: MemberResult.AuthListBean) {
            ScenePermissionActivity::class.startActivity(context) { putExtra(KEY_MEMBER, member) }
        }
    }

    /**
     * Read lazily from the extra written by start; a missing or differently typed extra makes the
     * cast fail on first access.
     */
    val member: MemberResult.AuthListBean by lazy { intent.getSerializableExtra(KEY_MEMBER) as MemberResult.AuthListBean }
    private val addedSceneAdapter = AddedShielSceneAdapter(ArrayList())
    private val notAddedSceneAdapter = NotAddedShielSceneAdapter(ArrayList(), ArrayList())

    //需要屏蔽的场景列表
    internal var sceneShielList = ArrayList<SceneListResult.ScenListBean>()

    //场景列表
    private var sceneList = ArrayList<SceneListResult.ScenListBean>()
    /**
     * Set only in the success handler of initData, so commit never uploads before the saved shield
     * list has been merged in.
     */
    private var shieldLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_permission)
        initiliza()
    }

    private fun initiliza() {
        initList()
        initData()
        findViewById<TextView>(R.id.vCommit).setOnClickListener {
            if (!shieldLoaded) return@setOnClickListener
            val list = ArrayList<String>()
            // Only each shielded scene's scen_id is sent, in the list's current order.
            sceneShielList.forEach { list.add(it.scen_id) }

            PermissionApi.upSceneShielList(member.union_id, list)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ -> toast("上传成功"); finish() }, { toast("上传失败") })
        }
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

        addedSceneAdapter.clickItem()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A click in the added grid emits that scene, which is dropped from
                    // sceneShielList. The not-added grid then gets the full list and the reduced
                    // shield list.
                    sceneShielList.remove(it)
                    notAddedSceneAdapter.refreshList(sceneList, sceneShielList)
                }
        notAddedSceneAdapter.clickItem()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The not-added grid emits a whole list, which replaces the field rather than
                    // being merged, so later removals and commits act on that list.
                    sceneShielList = it
                    addedSceneAdapter.refreshList(sceneShielList)
                }
    }

    private fun initData() {
        val unionId = member.union_id
        // zip waits for both requests and pairs their results. If either fails, the error toast
        // shows and shieldLoaded stays false.
        Observable.zip(PermissionApi.getShielList(unionId), SceneListApi.getOriginalSceneList(),
                BiFunction<ShieldInfo, SceneListResult, ArrayList<SceneListResult.ScenListBean>> { shieldInfo, sceneResult ->
                    this@ScenePermissionActivity.sceneList = sceneResult.scen_list
                    // For example, scenes a, b and c with a shield list of c and b put scenes b
                    // and c into sceneShielList, in scene list order.
                    sceneShielList.addAll(this@ScenePermissionActivity.sceneList.filter { shieldInfo.scen_list.contains(it.scen_id) })
                    sceneShielList
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    addedSceneAdapter.refreshList(sceneShielList)
                    notAddedSceneAdapter.refreshList(sceneList, sceneShielList)
                    shieldLoaded = true
                }, { toast("加载失败") })
    }
}
