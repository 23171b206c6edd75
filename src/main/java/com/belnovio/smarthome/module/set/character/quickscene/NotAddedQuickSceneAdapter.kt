/*
 * Lists all scenes, each with an icon showing whether it is in LocalSetCache's quick scene list,
 * and lets a tap add or remove it. Each view holder subscribes to
 * LocalSetCache.quickSceneObservable at bind time and switches its row to the "added" icon when an
 * emitted list contains its scen_id. A tap edits the cached list by scen_id, capping additions at
 * six, saves it, emits the position to the clickItem subscriber and rebinds the row. Rebinding
 * disposes the holder's previous subscription before it starts a new one.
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

class NotAddedQuickSceneAdapter(list: ArrayList<SceneListResult.ScenListBean>) : RefreshAdapter<SceneListResult.ScenListBean>(list){

    override var setNullDateLayout: Int? = R.layout.adapter_quick_scene_not_added_null

    var clickObservableEmitter: ObservableEmitter<Int>? = null
    /**
     * The latest subscription overwrites the emitter, so only that subscriber receives tapped
     * positions.
     */
    fun clickItem(): Observable<Int> = Observable.create<Int> {
        clickObservableEmitter = it
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return AddedQuickSceneViewHolder(
                LayoutInflater.from(parent!!.context)
                        .inflate(R.layout.adapter_quick_scene_added_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is AddedQuickSceneViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class AddedQuickSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * One cache subscription per holder; it is disposed on each rebind so a recycled holder
         * stops reacting for the scene it showed before.
         */
        private var cacheDisposable: Disposable? = null
        fun setLayout(position: Int){
            cacheDisposable?.dispose()
            val bean = list!![position]
            // Shared by the subscription callback and the click listener created in this bind; the
            // subscription can only set it to true, never back to false.
            var isAdded = false
            // Work is subscribed on the IO scheduler and results are observed on the main thread,
            // so setAddState touches views on the UI thread.
            cacheDisposable = LocalSetCache.quickSceneObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        it.forEach { oldBean ->
                            if (oldBean.scen_id == bean.scen_id) {
                                isAdded = true
                                setAddState(isAdded)
                            }
                        }
                    }
            // The callback arrives later through the main thread, so the row first shows the add
            // icon until an emission with a matching scen_id arrives.
            setAddState(isAdded)
            itemView.findViewById<TextView>(R.id.vText).text = bean.scen_name
            itemView.findViewById<ImageView>(R.id.vAddOrSub).setOnClickListener {
                var quickScene = LocalSetCache.getQuickScene()
                // Removal keeps every cached entry whose scen_id differs, dropping all copies of
                // this scene.
                if(isAdded){
                    quickScene?.let {old ->
                        val option = mutableListOf<SceneListResult.ScenListBean>()
                        old.forEach { oldBean ->
                            if(oldBean.scen_id != bean.scen_id){
                                option.add(oldBean)
                            }
                        }
                        old.clear()
                        old.addAll(option)
                    }
                }else{
                    // Elvis binds tighter than >=, so a null cache counts as 0; with 6 entries
                    // already saved, the tap shows a toast and returns without saving or emitting.
                    if(quickScene?.size ?: 0 >=6){
                        itemView.context.toast("首页快捷情景最多添加6个")
                        return@setOnClickListener
                    }
                    if(quickScene != null){
                        quickScene.add(bean)
                    }else{
                        // With no cached list yet, a new one holding just this scene is saved.
                        quickScene = arrayListOf(bean)
                    }
                }
                LocalSetCache.setQuickScene(quickScene)
                clickObservableEmitter?.onNext(position)
                // Flipping the flag makes the next tap do the opposite; notifyItemChanged then
                // reruns setLayout, which resets the flag to false and lets a fresh subscription
                // decide the icon.
                isAdded = !isAdded
                notifyItemChanged(position)
            }
        }

        /**
         * Shows the increase icon when the scene is not added and the subtract icon when it is.
         */
        private fun setAddState(isAdded: Boolean){
            itemView.findViewById<ImageView>(R.id.vAddOrSub).setImageResource(if(!isAdded) R.drawable.sight_increase_logo else R.drawable.sight_subtract_logo)
        }
    }
}
