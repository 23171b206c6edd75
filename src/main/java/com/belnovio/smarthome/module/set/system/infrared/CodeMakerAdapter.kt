/*
 * Shows code-matching results as rows of brand, match percentage and model, built on
 * RefreshAdapter, which holds list and supplies an empty-state row from setNullDateLayout. One row
 * at a time is highlighted in the primary colour, and each tap is pushed as its position to
 * whoever subscribed to clickListener(). Before any subscription the emitter is null, so taps only
 * change the highlight.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.infrared.CodeMakerBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class CodeMakerAdapter(list: ArrayList<CodeMakerBean>) : RefreshAdapter<CodeMakerBean>(list) {

    var clickItemObservableEmitter: ObservableEmitter<Int>? = null

    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    /**
     * Highlighted row index; it stays -1 until the first tap.
     */
    var selected = -1

    fun clickListener(): Observable<Int> {
        return Observable.create { e ->
            this@CodeMakerAdapter.clickItemObservableEmitter = e
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return CodeMakerViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_infrared_code_maker_item, parent, false))
    }

    /**
     * Does nothing, so the empty-state view keeps whatever its layout defines.
     */
    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only CodeMakerViewHolder rows are bound; any other holder type is left untouched.
        when (holder) {
            is CodeMakerViewHolder -> {
                holder.setLayout(position)
            }
        }
    }

    inner class CodeMakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val bean = list!![position]
            itemView.findViewById<TextView>(R.id.vBrand).let {
                it.text = bean.brand
            }
            itemView.findViewById<TextView>(R.id.vCheck).let {
                // check is converted to Float and scaled to a percentage. For example, 0.5 becomes
                // "50.0%" after the label, because a Float's string form keeps a decimal.
                it.text = "匹配度" + bean.check.toFloat() * 100 + "%"
            }
            itemView.findViewById<TextView>(R.id.vType).let {
                it.text = bean.model
            }
            setChooseState(selected == position)
            // The listener is set again on each bind, so it captures the current position. The old
            // and new rows are both rebound to update their colours.
            itemView.setOnClickListener {
                val oldSelected = selected
                selected = position
                notifyItemChanged(oldSelected)
                notifyItemChanged(selected)
                clickItemObservableEmitter?.onNext(position)
            }
        }

        /**
         * Switches the three texts and the divider together; when unselected, the divider uses the
         * line colour instead of the text colour.
         */
        private fun setChooseState(isChoose: Boolean) {
            itemView.findViewById<TextView>(R.id.vBrand).setTextColor(ActivityCompat.getColor(
                    itemView.context,
                    if (isChoose) R.color.primary else R.color.text))
            itemView.findViewById<TextView>(R.id.vCheck).setTextColor(ActivityCompat.getColor(
                    itemView.context,
                    if (isChoose) R.color.primary else R.color.text))
            itemView.findViewById<TextView>(R.id.vType).setTextColor(ActivityCompat.getColor(
                    itemView.context,
                    if (isChoose) R.color.primary else R.color.text))
            itemView.findViewById<View>(R.id.vLine).setBackgroundColor(ActivityCompat.getColor(
                    itemView.context,
                    if (isChoose) R.color.primary else R.color.line))
        }
    }

}
