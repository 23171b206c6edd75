/*
 * Turns each scene into a grid cell that shows its name and an icon found by name, and reports
 * taps as row positions. The list comes from RefreshAdapter, and onBindViewHolder fills only
 * SceneManagerViewHolder rows. Taps reach the screen through a single emitter that clickItem
 * stores when it is subscribed.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.scene.SceneListResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_scene_manager_list.view.*

class SceneManagerAdapter(list: ArrayList<SceneListResult.ScenListBean>) :
    RefreshAdapter<SceneListResult.ScenListBean>(list) {

    // Layout shown when the list is empty. setMyEmptyLayout leaves it exactly as inflated.
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    override fun setMyEmptyLayout(itemView: View) {

    }

    // The !! throws if no parent is passed.
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.adapter_scene_manager_list, parent, false)
        return SceneManagerViewHolder(inflate)
    }

    inner class SceneManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener captures position at bind time, so after a move the row has to be
         * bound again before a tap is right.
         */
        fun setLayout(position: Int) {
            val bean = list!![position]
            with(itemView) {
                vText.text = bean.scen_name
                // An empty pic shows the layout's default icon. getIdentifier returns 0 when no drawable
                // has that name.
                if (!TextUtils.isEmpty(bean.pic)) {
                    // pic is looked up as a drawable name in this package.
                    val resId =
                        context.resources.getIdentifier(bean.pic, "drawable", context.packageName)
                    vIcon.setImageResource(resId)
                } else {
                    vIcon.setImageResource(R.drawable.go_home)
                }
                setOnClickListener {
                    clickObservableEmitter?.onNext(position)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SceneManagerViewHolder) {
            holder.setLayout(position)
        }
    }

    // Holds the emitter from the latest subscription. Taps before any subscription are dropped,
    // and a second subscriber replaces the first.
    var clickObservableEmitter: ObservableEmitter<Int>? = null
    fun clickItem(): Observable<Int> {
        // The lambda runs on each subscribe and stores that subscriber's emitter.
        return Observable.create {
            clickObservableEmitter = it
        }
    }
}
