/*
 * Lists ElectricBoxInfo rows, each with an open or closed icon, a title and a check mark on the
 * selected row. Taps reach callers through two Observables: clickItemListener emits the tapped
 * item and clickItemIndexListener emits its position. Each subscription stores its emitter in a
 * field, so a later subscription replaces an earlier one, and taps made before anyone subscribes
 * are not emitted.
 */
package com.belnovio.smarthome.module.box

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.box.ElectricBoxInfo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ControlElectricBoxAdapter(list: ArrayList<ElectricBoxInfo>) :
    RefreshAdapter<ElectricBoxInfo>(list) {


    /**
     * This starts at 0, so the first row shows its check mark before any tap.
     */
    var selectPosition = 0

    var clickItemObservableEmitter: ObservableEmitter<ElectricBoxInfo>? = null
    var clickItemIndexObservableEmitter: ObservableEmitter<Int>? = null
    override var setNullDateLayout: Int? = R.layout.adapter_list_white

    inner class ControlElectricBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val electricBoxInfo = list!![position]
            if (position == selectPosition) {
                itemView.findViewById<ImageView>(R.id.electricCheck).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.electricCheck).visibility = View.GONE
            }
            if (electricBoxInfo.isOc) {
                itemView.findViewById<ImageView>(R.id.vIcon)
                    .setImageResource(R.drawable.electric_open_true)
            } else {
                itemView.findViewById<ImageView>(R.id.vIcon)
                    .setImageResource(R.drawable.electric_close_false)
            }
            itemView.findViewById<TextView>(R.id.vTitle).text = electricBoxInfo.title
            itemView.setOnClickListener {
                // Redraws the previously selected row. The rebind runs only after this listener
                // returns, when selectPosition already holds the new value, so the old check mark
                // is hidden. For example, tapping row 3 while row 0 is selected refreshes row 0,
                // shows row 3's check at once, emits the item and then 3, and sets selectPosition
                // to 3.
                notifyItemChanged(selectPosition)
                itemView.findViewById<ImageView>(R.id.electricCheck).visibility = View.VISIBLE
                if (clickItemObservableEmitter != null)
                    clickItemObservableEmitter?.onNext(electricBoxInfo)
                if (clickItemIndexObservableEmitter != null) {
                    clickItemIndexObservableEmitter?.onNext(position)
                }
                selectPosition = position
            }
        }

    }

    fun clickItemListener(): Observable<ElectricBoxInfo> =
        Observable.create {
            clickItemObservableEmitter = it
        }

    fun clickItemIndexListener(): Observable<Int> {
        return Observable.create {
            clickItemIndexObservableEmitter = it
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(
            R.layout.adapter_electric_box_item,
            parent, false
        )
        return ControlElectricBoxViewHolder(view)
    }

    /**
     * Holders of any other type are left unbound here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ControlElectricBoxViewHolder) {
            holder.setLayout(position)
        }
    }

}
