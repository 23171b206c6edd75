/*
 * Shows the quick devices that have already been added, each row with a server-loaded icon, the
 * device name and a remove button. Tapping remove reads the cached quick list on the io scheduler
 * and, on the main thread, strips every entry with this row's dev_id. It then writes the list back
 * to QuickDeviceCache, reports the row position to the current clickItem subscriber and refreshes
 * the adapter with the shortened list.
 */
package com.belnovio.smarthome.module.set.character.quickdev

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.QuickDeviceCache
import com.belnovio.smarthome.module.device.view.DevBaseOnOffView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 已添加的快捷设备的适配器
 */
class AddQuickDevAdapter(list: ArrayList<LocalDevInfo>) : RefreshAdapter<LocalDevInfo>(list) {

    /**
     * Stays null until clickItem() is subscribed, so clicks made before then are not reported
     * anywhere.
     */
    var clickObservableEmitter: ObservableEmitter<Int>? = null
    public override var setNullDateLayout: Int? = R.layout.adapter_added_quick_dev_null

    /**
     * Each new subscription overwrites the stored emitter, so only the most recent subscriber
     * receives positions.
     */
    fun clickItem(): Observable<Int> {
        return Observable.create { clickObservableEmitter = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_quick_dev_item, parent, false)
        return QuickDevViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuickDevViewHolder) holder.setLayout(position)
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class QuickDevViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {

            // Indexes the adapter's current list; the !! throws if that list is null.
            val info = list!![position]
            val vOperate = itemView.findViewById<ImageView>(R.id.vOperate)
            vOperate.setImageResource(R.drawable.shortcut_reduce_logo)

            Glide.with(itemView.context).load("http://smarthome.example/file/img/dev_pic/" + info.devListBean.pic + "_on.png")
                .into(itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<ImageView>(R.id.vIcon))
            itemView.findViewById<TextView>(R.id.vTitle).text = info.devListBean.dev_name

            // The filter drops every entry sharing this dev_id, so a cache holding [A, B, A]
            // becomes [B] when A is removed.
            itemView.findViewById<ImageView>(R.id.vOperate).setOnClickListener {
                QuickDeviceCache.getCurrentList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // 从缓存中移除当前设备
                        val filter =
                            it.filter { localDevInfo -> localDevInfo.devListBean.dev_id != info.devListBean.dev_id }
                        // The filter builds a new list before clear runs, so its entries survive.
                        // The same instance then goes to both the cache and refreshList.
                        it.clear()
                        it.addAll(filter)
                        QuickDeviceCache.setCurrentList(it)
                        // The position sent is the one captured when this row was bound.
                        clickObservableEmitter?.onNext(position)
                        refreshList(it)

                    }.subscribe()

            }
        }
    }
}
