/*
 * Lists the scenes already in the shield selection and lets each one be taken out. Every row shows
 * the scene name and a drawable looked up by its pic name. Tapping the vAddOrSub control first
 * pushes that bean to whoever subscribed through clickItem, then removes it from the backing list
 * and redraws. Until something subscribes, the emitter stays null and a tap only removes the row.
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

class AddedShielSceneAdapter(
    list: ArrayList<SceneListResult.ScenListBean>) : RefreshAdapter<SceneListResult.ScenListBean>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_shiel_scene_added_null

    var clickObservableEmitter: ObservableEmitter<SceneListResult.ScenListBean>? = null

    /**
     * Each subscription runs the create block and overwrites clickObservableEmitter, so only the
     * most recent subscriber receives taps; disposing a subscription does not clear the field.
     */
    fun clickItem(): Observable<SceneListResult.ScenListBean> = Observable.create<SceneListResult.ScenListBean> { clickObservableEmitter = it }


    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_quick_scene_added_item, parent, false)
        return AddedQuickSceneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddedQuickSceneViewHolder -> holder.setLayout(position)
        }
    }

    inner class AddedQuickSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            // Position indexes the base adapter's list directly, so it must stay within that
            // list's current size.
            val bean = list!![position]
            itemView.run {
                findViewById<TextView>(R.id.vText).text = bean.scen_name
                // An empty pic clears the icon; a name with no matching drawable gives
                // an identifier of 0.
                if (!TextUtils.isEmpty(bean.pic)) {
                    val resources = context.resources
                    findViewById<ImageView>(R.id.vIcon).setImageResource(resources.getIdentifier(bean.pic, "drawable", context.packageName))
                } else {
                    findViewById<ImageView>(R.id.vIcon).setImageDrawable(null)
                }
                findViewById<ImageView>(R.id.vAddOrSub).setOnClickListener {
                    // Emitting before removal means the subscriber gets the bean while it is still
                    // in the list.
                    clickObservableEmitter?.onNext(bean)
                    list!!.remove(bean)
                    // A full refresh rather than an item notification, because every row after the
                    // removed one moves up one position.
                    notifyDataSetChanged()
                }
            }

        }
    }

    override fun setMyEmptyLayout(itemView: View) {}

}
