/*
 * Shows electric boxes in a RefreshAdapter list, and each row shows an icon, a title from the MAC
 * suffix, the project code, the MAC and an online icon. Row taps and taps on the power total are
 * pushed into ObservableEmitters. The adapter only stores those emitters when a caller subscribes
 * to clickItemListener or powerClickListener. Until then, clicks are dropped by the safe calls. A
 * later subscription replaces the stored emitter, so only the latest subscriber receives events.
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
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ElectricBoxAdapter(list: ArrayList<ElectricBoxResult>) : RefreshAdapter<ElectricBoxResult>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_white

    var clickItemObservableEmitter: ObservableEmitter<ElectricBoxResult>? = null
    var powerClickObservable:ObservableEmitter<ElectricBoxResult>? = null
    /**
     * Each subscription overwrites clickItemObservableEmitter, so an earlier subscriber stops
     * getting row clicks.
     */
    fun clickItemListener(): Observable<ElectricBoxResult> {
        return Observable.create { t -> clickItemObservableEmitter = t }
    }

    fun powerClickListener():Observable<ElectricBoxResult>{
        return Observable.create { powerClickObservable = it }
    }


    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_electric_box_item_deferse, parent, false)
        return ElectricBoxViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ElectricBoxViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class ElectricBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            // Reads list by adapter position and assumes it is non-null, so a null list throws
            // here.
            val result = list!![position]
            itemView.findViewById<ImageView>(R.id.vIcon).setImageResource(R.drawable.electric_box)
            // Uses the last four characters of the MAC, so "AA:BB:CC:12:34" gives "2:34"; a MAC
            // shorter than four characters makes substring throw.
            itemView.findViewById<TextView>(R.id.vTitle).text=itemView.context.getString(R.string.smart_electric_box,result.mac.substring(result.mac.length - 4, result.mac.length))
            itemView.findViewById<TextView>(R.id.projectCode).text=itemView.context.getString(R.string.project_code_string,result.project_code)
            itemView.findViewById<TextView>(R.id.boxMacAddress).text=itemView.context.getString(R.string.electric_box_mac_address,result.mac)
            // Only online == 1 counts as online; every other value shows the offline icon.
            if (result.online==1) {
                itemView.findViewById<ImageView>(R.id.onLineImg).setImageResource(R.drawable.electric_box_on_line)
            }else{
                itemView.findViewById<ImageView>(R.id.onLineImg).setImageResource(R.drawable.electric_box_no_line)
            }
            // Listeners are reset on every bind, so a recycled row always emits the result for its
            // current position.
            itemView.setOnClickListener {
                clickItemObservableEmitter?.onNext(result)
            }
            itemView.findViewById<TextView>(R.id.powerTotal).setOnClickListener {
                powerClickObservable?.onNext(result)
            }
        }
    }
}
