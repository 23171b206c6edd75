/*
 * A string list adapter where each row is a swipe layout that reveals a delete icon from the
 * right. Taps on the delete icon and on the row content push the row position to separate
 * emitters. The emitters are only set when deleteListener or clickListener is subscribed, so taps
 * before that are dropped. A new subscription replaces the previous emitter, so only the latest
 * subscriber receives events.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class SceneKeyAdapter(list: ArrayList<String>) : RefreshAdapter<String>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    var deleteObservableEmitter: ObservableEmitter<Int>? = null
    var clickObservableEmitter: ObservableEmitter<Int>? = null

    fun deleteListener(): Observable<Int> {
        // The emitter is captured when someone subscribes, and a later subscription overwrites it.
        return Observable.create { deleteObservableEmitter = it }
    }

    fun clickListener(): Observable<Int> {
        return Observable.create { clickObservableEmitter = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.adapter_scene_key_item, parent, false)
        return SceneKeyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SceneKeyViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    inner class SceneKeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The swipe setup does not depend on the position, so it runs once per holder here instead
         * of on every bind.
         */
        init {
            val vSwipeLayout = itemView.findViewById<SwipeLayout>(R.id.vSwipe)
            vSwipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            val vBottomLayout = vSwipeLayout.findViewById<LinearLayout>(R.id.vBottomLayout)
            vSwipeLayout.addDrag(SwipeLayout.DragEdge.Right, vBottomLayout)
        }

        fun setLayout(position: Int) {
            val content = itemView.findViewById<TextView>(R.id.vContent)
            // The list!! call throws if the base adapter's list is null.
            content.text = list!![position]
            val delete = itemView.findViewById<ImageView>(R.id.vDelete)
            // Listeners are replaced on each bind and capture the position at bind time. The
            // emitted index matches the data only until the list changes and the row is rebound.
            delete.setOnClickListener {
                deleteObservableEmitter?.onNext(position)
            }
            val layoutContent = itemView.findViewById<RelativeLayout>(R.id.layoutContent)
            layoutContent.setOnClickListener {
                clickObservableEmitter?.onNext(position)
            }
        }
    }

}
