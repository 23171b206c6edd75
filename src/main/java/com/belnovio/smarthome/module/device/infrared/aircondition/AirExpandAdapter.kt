/*
 * Drives a single-row mode picker: the row shows list[0] as the current mode and, when expanded,
 * shows the icons of list[1] to list[3] in three hidden views. Tapping the current mode toggles
 * the expanded state held in opened. Tapping a hidden view moves that mode to the front of the
 * shared list, collapses the row and rebinds it. It then sends the mode string to the subscriber
 * of getModeClickObservable.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.VerticalImgTextView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class AirExpandAdapter(val list: ArrayList<AirMode>) : RecyclerView.Adapter<AirExpandAdapter.AirViewHolder>() {


    /**
     * Adapter position of the expanded row, or -1 when it is collapsed.
     */
    private var opened = -1

    /**
     * Set when the observable from getModeClickObservable is subscribed. A later subscription
     * replaces it, so only the newest subscriber receives clicks, and clicks made before any
     * subscription are dropped.
     */
    var modeClickObservableEmitter: ObservableEmitter<String>? = null

    //选中某模式时，触发事件
    fun getModeClickObservable(): Observable<String> {
        return Observable.create {
            modeClickObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AirViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_air_mode, parent, false)
        return AirViewHolder(view)
    }

    override fun onBindViewHolder(holder: AirViewHolder, position: Int) {
        holder.setLayout(position)
    }

    override fun getItemCount(): Int {
        // A single row holds the whole mode list, rather than one item per mode.
        return 1
    }

    fun refreshList(list: ArrayList<AirMode>?) {
        // == compares contents, so an equal list only triggers a rebind. Otherwise the entries are
        // copied into the adapter's own list, which the click handler later reorders in place.
        if (list == this.list) {
            notifyDataSetChanged()
        } else {
            this.list.clear()
            this.list.addAll(list!!)
            notifyDataSetChanged()
        }

    }

    inner class AirViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val hideViewClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {

                val modeToClick = when (v.id) {
                    R.id.vHideModeOne -> {
                        list[1]
                    }
                    R.id.vHideModeTwo -> {
                        list[2]
                    }
                    R.id.vHideModeThree -> {
                        list[3]
                    }
                    else -> {
                        list[0]
                    }
                }

                // Moves the chosen mode to the front. For example, [A,B,C,D] with vHideModeTwo
                // tapped picks C and becomes [C,A,B,D], so the rebind shows C as current and A, B,
                // D as the hidden options.
                list.remove(modeToClick)
                list.add(0, modeToClick)
                opened = -1

                notifyItemChanged(adapterPosition)

                modeClickObservableEmitter?.onNext(modeToClick.mode)
            }
        }

        init {
            itemView.findViewById<VerticalImgTextView>(R.id.vCurrentMode).setOnClickListener {
                // A second tap on the open row collapses it. Otherwise the previously open
                // position is refreshed so that it hides, and this row is rebound expanded.
                if (opened == adapterPosition) {
                    //置为-1，也就是关上
                    opened = -1
                    notifyItemChanged(adapterPosition)
                } else {
                    //展开当前项，并刷新原来展开的项
                    val previouslyOpened = opened
                    opened = adapterPosition
                    notifyItemChanged(previouslyOpened)
                    notifyItemChanged(opened)
                }
            }

            itemView.findViewById<VerticalImgTextView>(R.id.vHideModeOne).setOnClickListener(hideViewClickListener)
            itemView.findViewById<VerticalImgTextView>(R.id.vHideModeTwo).setOnClickListener(hideViewClickListener)
            itemView.findViewById<VerticalImgTextView>(R.id.vHideModeThree).setOnClickListener(hideViewClickListener)

        }

        fun setLayout(position: Int) {

            // Binding reads list[0] through list[3], so the list must hold at least four modes or
            // an IndexOutOfBoundsException is thrown.
            val currentMode = list[0]

            with(itemView) {
                findViewById<VerticalImgTextView>(R.id.vCurrentMode).findViewById<TextView>(R.id.vBottomText).text = currentMode.name
                findViewById<VerticalImgTextView>(R.id.vCurrentMode).findViewById<ImageView>(R.id.vTopIcon).setImageResource(currentMode.iconRes)

                val hideViewList = arrayListOf(findViewById<VerticalImgTextView>(R.id.vHideModeOne),
                    findViewById<VerticalImgTextView>(R.id.vHideModeTwo),
                    findViewById<VerticalImgTextView>(R.id.vHideModeThree))

                // 隐藏的三个选项依次显示 list[1]..list[3]
                for (i in 0 until hideViewList.size) {
                    hideViewList[i].findViewById<ImageView>(R.id.vTopIcon).setImageResource(list[i + 1].iconRes)
                }

                if (position == opened) {
                    findViewById<LinearLayout>(R.id.vHideAirList).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.vHideAirList).visibility = View.GONE
                }
            }
        }
    }

}
