/*
 * RecyclerView adapter that shows each WIFIProductsInfo as an icon and title taken from its
 * resource ids, and reports taps as an RxJava stream. itemClickListen builds an Observable whose
 * subscription saves its emitter in itemClick, and each bound row's click listener pushes its item
 * into that emitter. The list is held by reference, so the owner must call updateAdapter after
 * changing it.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.wifi.WIFIProductsInfo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class WIFIProductsAdapter(private val context: Context, private val wifiList: ArrayList<WIFIProductsInfo>) : RecyclerView.Adapter<WIFIProductsAdapter.ProductsViewHolder>() {

    var itemClick: ObservableEmitter<WIFIProductsInfo>? = null

    /**
     * Each new subscription overwrites itemClick, so only the latest subscriber receives clicks.
     */
    fun itemClickListen(): Observable<WIFIProductsInfo> = Observable.create { emitter: ObservableEmitter<WIFIProductsInfo> -> itemClick = emitter }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductsViewHolder {
        return ProductsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi_products_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return wifiList.size
    }

    override fun onBindViewHolder(holder: ProductsViewHolder, position: Int) {
        holder.setLayout(position)
    }

    inner class ProductsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val wifiProductsInfo = wifiList[position]
            itemView.findViewById<ImageView>(R.id.vIcon).setImageResource(wifiProductsInfo.resImage)
            itemView.findViewById<TextView>(R.id.vTitle).text = itemView.context.getString(wifiProductsInfo.resString)

            // Needs itemClickListen to have been subscribed first, since a null itemClick makes
            // the !! throw on tap.
            itemView.setOnClickListener { itemClick!!.onNext(wifiProductsInfo) }
        }
    }

    fun updateAdapter() {
        notifyDataSetChanged()
    }
}
