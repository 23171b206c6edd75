/*
 * Lists the scenes currently saved as quick scenes, building on RefreshAdapter's inherited list
 * and refreshList. Each row shows a scene name, and tapping its icon removes every cached entry
 * with that scen_id from LocalSetCache's quick scene list and writes the list back. The tapped
 * position then goes to the clickItem subscriber, and the adapter reloads itself from the cache.
 * setNullDateLayout supplies the layout resource this adapter uses when its list is empty.
 */
package com.belnovio.smarthome.module.set.character.quickscene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.cache.LocalSetCache

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class AddedQuickSceneAdapter(list: ArrayList<SceneListResult.ScenListBean>) : RefreshAdapter<SceneListResult.ScenListBean>(list){

    override var setNullDateLayout: Int? = R.layout.adapter_quick_scene_added_null

    var clickObservableEmitter: ObservableEmitter<Int>? = null
    /**
     * The subscriber that subscribed most recently replaces the stored emitter; taps before any
     * subscription are not emitted.
     */
    fun clickItem(): Observable<Int> = Observable.create<Int> {
        clickObservableEmitter = it
    }

    /**
     * Intentionally empty: the empty-state layout needs no binding.
     */
    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return AddedQuickSceneViewHolder(
            LayoutInflater.from(parent!!.context)
                .inflate(R.layout.adapter_quick_scene_added_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any other holder type is left unbound.
        if(holder is AddedQuickSceneViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class AddedQuickSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setLayout(position: Int){
            val bean = list!![position]
            itemView.findViewById<TextView>(R.id.vText).text = bean.scen_name
            itemView.findViewById<ImageView>(R.id.vAddOrSub).setOnClickListener {
                val quickScene = LocalSetCache.getQuickScene()
                // When the cache returns null nothing is filtered, and null is written back
                // unchanged.
                quickScene?.let {old ->
                    val option = mutableListOf<SceneListResult.ScenListBean>()
                    // Keeps only entries whose scen_id differs, so all duplicates of the tapped
                    // scene go; for example [A, B, A] with A tapped becomes [B].
                    old.forEach { oldBean ->
                        if(oldBean.scen_id != bean.scen_id){
                            option.add(oldBean)
                        }
                    }
                    // The cached list object is refilled in place before it is saved.
                    old.clear()
                    old.addAll(option)
                }
                LocalSetCache.setQuickScene(quickScene)
                // Emitted before the refresh, so the position refers to the row as it was before
                // the removal.
                clickObservableEmitter?.onNext(position)
                refreshList(LocalSetCache.getQuickScene())
            }
        }
    }
}
