/*
 * Lists BrandTypeSortModel rows by their data.model name, highlights one selected row and
 * publishes taps as positions through an Rx Observable. Taps reach a subscriber only after
 * clickItemListener() has been subscribed, because the emitter field stays null until then, and a
 * later subscription replaces the stored emitter. getPositionForSection maps an index letter to
 * the first matching row, and refreshData replaces the contents of the backing list in place.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.infrared.BrandTypeSortModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class BrandTypeSortAdapter(val list: MutableList<BrandTypeSortModel>) : RecyclerView.Adapter<BrandTypeSortAdapter.BrandTypeSortViewHolder>() {

    var clickItemObservableEmitter: ObservableEmitter<Int>? = null
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    var selected = -1

    fun clickItemListener(): Observable<Int> {
        return Observable.create { e ->
            this@BrandTypeSortAdapter.clickItemObservableEmitter = e
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandTypeSortViewHolder {
        return BrandTypeSortViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_sort_item_name, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BrandTypeSortViewHolder, position: Int) {
        holder.setLayout(position)
    }

    // First position whose upper-cased initial letter matches the section char, or -1
    fun getPositionForSection(section: Int): Int {
        var i = 0
        val count = itemCount
        while (i < count) {
            // Compares character codes. For example, section 66 ('B') matches letters "bose"
            // because "BOSE"[0] is 'B'.
            if (list[i].letters.toUpperCase()[0].code == section) {
                return i
            }
            i++
        }
        return -1
    }

    fun refreshData(list: List<BrandTypeSortModel>) {
        // The equality check skips the copy when the contents already match. It also stops clear()
        // from wiping the incoming list when it is this same instance.
        if (list != this.list) {
            this.list.clear()
            this.list.addAll(list)
        }
        this.notifyDataSetChanged()
    }

    inner class BrandTypeSortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val model = list[position]
            itemView.findViewById<TextView>(R.id.tvName).let {
                it.text = model.data.model
            }
            setChooseState(selected == position)
            itemView.setOnClickListener {
                // Both the old and the new row are rebound so setChooseState recolours them, then
                // the subscriber gets the tapped position.
                val oldSelected = selected
                selected = position
                notifyItemChanged(oldSelected)
                notifyItemChanged(selected)
                clickItemObservableEmitter?.onNext(position)
            }
        }

        private fun setChooseState(isChoose: Boolean) {
            itemView.findViewById<TextView>(R.id.tvName).setTextColor(ActivityCompat.getColor(
                    itemView.context,
                    if (isChoose) R.color.primary else R.color.text))
        }
    }

}
