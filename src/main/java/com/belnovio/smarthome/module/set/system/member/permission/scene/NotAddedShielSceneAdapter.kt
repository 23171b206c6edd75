/*
 * Shows the full set of scenes and lets each one be toggled in or out of a separate shield list. A
 * row counts as added when any entry in sceneShielList has the same scen_id, which shows the
 * subtract icon; otherwise the increase icon is shown. A tap adds or removes the bean, emits the
 * whole shield list through the emitter captured by clickItem, and rebinds that row. refreshList
 * replaces the contents of both lists in place.
 */
package com.belnovio.smarthome.module.set.system.member.permission.scene

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.scene.SceneListResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class NotAddedShielSceneAdapter(
        list: ArrayList<SceneListResult.ScenListBean>,
        val sceneShielList: ArrayList<SceneListResult.ScenListBean>
) : RefreshAdapter<SceneListResult.ScenListBean>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_quick_scene_not_added_null

    var clickObservableEmitter: ObservableEmitter<ArrayList<SceneListResult.ScenListBean>>? = null

    /**
     * Each subscription replaces the stored emitter, so only the latest subscriber receives the
     * shield list.
     */
    fun clickItem(): Observable<ArrayList<SceneListResult.ScenListBean>> = Observable.create<ArrayList<SceneListResult.ScenListBean>>{ clickObservableEmitter = it }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_quick_scene_added_item, parent, false)
        return AddedQuickSceneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddedQuickSceneViewHolder -> holder.setLayout(position)
        }
    }

    fun refreshList(list: ArrayList<SceneListResult.ScenListBean> , sceneShielList : ArrayList<SceneListResult.ScenListBean>){
        // The when compares with equals, which for ArrayList means the same elements in the same
        // order. An equal list, including this.list itself, is never cleared; clearing it would
        // empty the source before addAll copies from it.
        when (list) {
            this.list -> notifyDataSetChanged()
            else -> {
                this.list?.clear()
                this.list?.addAll(list)
                notifyDataSetChanged()
            }
        }
        // The shield list follows the same rule, and either branch ends in a full refresh.
        when(sceneShielList){
            this.sceneShielList -> notifyDataSetChanged()
            else -> {
                this.sceneShielList.clear()
                this.sceneShielList.addAll(sceneShielList)
                notifyDataSetChanged()
            }
        }

    }

    inner class AddedQuickSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val bean = list!![position]
            // Membership is decided by scen_id: for example, a bean with scen_id 7 is added when
            // any shield entry also has scen_id 7.
            var isAdded = false
            for (shielBean in sceneShielList) {
                if (shielBean.scen_id == bean.scen_id) {
                    isAdded = true
                    setAddState(isAdded)
                }
            }
            itemView.run {
                // The icon is set every time, so a recycled row never keeps the previous scene's
                // icon.
                setAddState(isAdded)
                findViewById<TextView>(R.id.vText).text = bean.scen_name
                if (!TextUtils.isEmpty(bean.pic)) {
                    val resources = context.resources
                    findViewById<ImageView>(R.id.vIcon).setImageResource(resources.getIdentifier(bean.pic, "drawable", context.packageName))
                } else {
                    findViewById<ImageView>(R.id.vIcon).setImageDrawable(null)
                }
                findViewById<ImageView>(R.id.vAddOrSub).setOnClickListener {
                    when (isAdded) {
                        true -> sceneShielList.remove(bean)
                        else -> sceneShielList.add(bean)
                    }
                    // Subscribers receive the adapter's own list instance, not a copy, so it also
                    // shows later taps.
                    clickObservableEmitter?.onNext(sceneShielList)
                    isAdded = !isAdded
                    // Rebinding works out isAdded again from sceneShielList, so the icon follows
                    // the list contents.
                    notifyItemChanged(position)
                }
            }

        }

        private fun setAddState(isAdded: Boolean) {
            itemView.findViewById<ImageView>(R.id.vAddOrSub).setImageResource(if (!isAdded)R.drawable.sight_increase_logo else R.drawable.sight_subtract_logo)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {}

}
