/*
 * Shows voice-command configurations in a swipeable list and reports row taps and delete taps as
 * item positions through RxJava observables. A caller subscribes to clickItemListener and
 * deleteItemListener, and each subscription stores its emitter in a field. The view holder's click
 * handlers then push the bound position into whichever emitter is stored. refreshData copies new
 * content into the adapter's own list and redraws every row.
 */
package com.belnovio.smarthome.module.voice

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
import com.belnovio.smarthome.bean.voice.VoiceConfigMode

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class VoiceConfigAdapter(val list: MutableList<VoiceConfigMode>) : RecyclerView.Adapter<VoiceConfigAdapter.VoiceConfigViewHolder>() {
    /**
     * Replaced on every subscription, so only the latest subscriber gets click positions; while it
     * is null, taps are dropped.
     */
    var clickItemObservableEmitter: ObservableEmitter<Int>? = null
    fun clickItemListener(): Observable<Int> = Observable.create<Int> {
        clickItemObservableEmitter = it
    }

    /**
     * Set the same way as the click emitter, by subscribing to deleteItemListener.
     */
    var deleteItemObservableEmitter: ObservableEmitter<Int>? = null
    fun deleteItemListener(): Observable<Int> = Observable.create<Int> {
        deleteItemObservableEmitter = it
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VoiceConfigViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_voice_config_item, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: VoiceConfigViewHolder, position: Int) {
        holder.setLayout(position)
    }

    fun refreshData(list: ArrayList<VoiceConfigMode>) {
        // Kotlin's != compares with equals, so an equal list is not copied. Passing this.list
        // itself is also skipped, which avoids clearing it before addAll and leaving it empty.
        if (list != this.list) {
            this.list.clear()
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    inner class VoiceConfigViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per inflated row, so the swipe setup is not repeated when a row is rebound.
         */
        init {
            val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.vSwipe)
            //设置显示模式
            swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            //添加拖动到左侧里的布局
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById<LinearLayout>(R.id.vBottomLayout))
        }

        fun setLayout(position: Int) {
            val model = list[position]
            itemView.findViewById<TextView>(R.id.vVoiceName).apply {
                text = model.cmdStr
            }
            itemView.findViewById<TextView>(R.id.vObjName).apply {
                text = model.objName
            }
            // The lambda keeps the position given at bind time, and that value is what gets
            // emitted when the row is tapped.
            itemView.findViewById<RelativeLayout>(R.id.layoutContent).setOnClickListener {
                clickItemObservableEmitter?.onNext(position)
            }
            itemView.findViewById<ImageView>(R.id.vDelete).setOnClickListener {
                deleteItemObservableEmitter?.onNext(position)
            }
        }
    }
}
