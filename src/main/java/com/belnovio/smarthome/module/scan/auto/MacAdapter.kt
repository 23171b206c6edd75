/*
 * Shows a list of NewMacResult devices, each row with an icon loaded through Glide from
 * DevListApi.getDevIconUrl, its wuli_name and a vNews badge. Tapping a row records the item in
 * clickedItems, re-binds that row so the badge hides, and sends the row position to whoever
 * subscribed to click(). The clicked state lives in the adapter rather than in the holder, so it
 * survives view recycling.
 */
package com.belnovio.smarthome.module.scan.auto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.NewMacResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class MacAdapter(list: ArrayList<NewMacResult>) : RefreshAdapter<NewMacResult>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_white

    /**
     * Holds the emitter of the latest click() subscription. It stays null until click() is
     * subscribed, so taps made before then are not reported anywhere.
     */
    var clickObservable: ObservableEmitter<Int>? = null

    /**
     * Each new subscription overwrites clickObservable, so only the most recent subscriber
     * receives positions.
     */
    fun click(): Observable<Int> = Observable.create {
        clickObservable = it
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_mac_item, parent, false)
        return MacViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MacViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    /**
     * Holds the items tapped so far. Lookups use NewMacResult's equals and hashCode, and nothing
     * in this adapter ever removes an entry.
     */
    private val clickedItems = HashSet<NewMacResult>()

    inner class MacViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var isClick: Boolean = false

        fun setLayout(position: Int) {
            val newMac = list!![position]
            isClick = clickedItems.contains(newMac)

            //图标
            Glide.with(itemView.context)
                .load(DevListApi.getDevIconUrl(newMac.pic))
                .into(itemView.findViewById<ImageView>(R.id.vIcon))

            val vNews = itemView.findViewById<ImageView>(R.id.vNews)
            // isClick follows the bound device, so the vNews badge stays hidden only for clicked
            // devices.
            vNews.visibility = if (isClick) View.INVISIBLE else View.VISIBLE

            itemView.findViewById<TextView>(R.id.vMacName).text = newMac.wuli_name
            itemView.setOnClickListener {
                clickedItems.add(newMac)
                isClick = true
                // Re-binding this position runs setLayout again, which finds the item in
                // clickedItems and hides vNews.
                notifyItemChanged(position)
                clickObservable?.onNext(position)
            }
        }
    }
}
