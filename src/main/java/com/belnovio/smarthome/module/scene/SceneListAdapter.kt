/*
 * Lists scenes by name and adds one trailing extra cell that opens SceneExecuteListActivity. A tap
 * on a scene pushes its position into the single emitter captured by getSceneItemObservable_2.
 * refreshList copies new data into the adapter's own list and then redraws every row.
 */
package com.belnovio.smarthome.module.scene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.module.set.system.scene.SceneExecuteListActivity

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_scene_list.view.*

class SceneListAdapter(val list: ArrayList<SceneListResult.ScenListBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Marks the trailing extra cell; ordinary rows keep the default type from super.
    private val VIEW_TYPE_LAST_ITEM = -1
    var sceneItemObservable: ObservableEmitter<Int>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_LAST_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_scene_list_last_item, parent, false)
            LastItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_scene_list, parent, false)
            MyViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the extra cell. With 3 scenes itemCount is 4, so position 3
        // gets -1; with no scenes, position 0 is the extra cell.
        if (itemCount - 1 == position) {
            return VIEW_TYPE_LAST_ITEM
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is MyViewHolder -> {
                viewHolder.setLayout(position)
            }
            is LastItemViewHolder -> {
                viewHolder.setLayout()
            }
        }
    }

    override fun getItemCount(): Int {
        // One more than the data size, to make room for the trailing extra cell.
        return list.size + 1
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            itemView.apply {
                val bean = list[position]
                vText.text = bean.scen_name
                setOnClickListener {
                    // The position is captured at bind time, and nothing is sent until someone
                    // subscribes through getSceneItemObservable_2.
                    sceneItemObservable?.onNext(position)
                }
            }
        }
    }

    inner class LastItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout() {
            itemView.setOnClickListener {
                SceneExecuteListActivity::class.start(itemView.context)
            }
        }
    }

    fun refreshList(list: ArrayList<SceneListResult.ScenListBean>?) {
        // Skips the copy when passed its own list, because clearing first would also empty the
        // source. Any other argument must be non-null to get past the !!.
        if (list != this.list) {
            this.list.clear()
            this.list.addAll(list!!)
        }
        notifyDataSetChanged()
    }

    fun getSceneItemObservable_2(): Observable<Int> {
        // Only one emitter is kept, so each new subscription replaces the previous one, which then
        // stops getting clicks.
        return Observable.create { this.sceneItemObservable = it }
    }
}
