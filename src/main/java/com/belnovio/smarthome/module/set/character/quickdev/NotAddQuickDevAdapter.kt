/*
 * Lists candidate devices with a button that adds each one to, or removes it from, the
 * quick-device cache. On every bind the row asynchronously checks whether its dev_id is already
 * cached and sets an add or remove icon to match. A click reads the cache again, removes the
 * device if it was present or appends it if fewer than 6 are cached, and writes the list back. It
 * then reports the position through clickItem, flips the local flag and calls notifyItemChanged,
 * so the row is rebound and its icon is re-derived from the cache.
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
import org.norvezo.kdroid.kandy.etc.toast

class NotAddQuickDevAdapter(list: ArrayList<LocalDevInfo>) : RefreshAdapter<LocalDevInfo>(list) {

    var clickObservableEmitter: ObservableEmitter<Int>? = null
    public override var setNullDateLayout: Int? = R.layout.adapter_quick_dev_null

    fun clickItem(): Observable<Int> {
        return Observable.create {
            clickObservableEmitter = it
        }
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
            // Each bind gets a fresh flag, shared by the cache lookup and the click listener
            // below. The icon is only set once the lookup answers, so until then a recycled row
            // keeps whatever icon it had before.
            var isAdd = false
            val info = list!![position]
            Glide.with(itemView.context).load("http://smarthome.example/file/img/dev_pic/" + info.devListBean.pic + "_on.png")
                .into(itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<ImageView>(R.id.vIcon))
            itemView.findViewById<TextView>(R.id.vTitle).text = info.devListBean.dev_name

            // 判断当前设备是否已在快捷设备缓存中
            QuickDeviceCache.getCurrentList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Any matching dev_id marks the device as added; the loop keeps scanning after
                    // a match.
                    for (localDevInfo in it) {
                        if (localDevInfo.devListBean.dev_id == info.devListBean.dev_id) {
                            isAdd = true
                        }
                    }
                    setAddState(isAdd)
                }.subscribe()


            itemView.findViewById<ImageView>(R.id.vOperate).setOnClickListener {
                QuickDeviceCache.getCurrentList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {

                        // Uses the flag from the bind-time lookup. If the click comes before that
                        // lookup finishes, the flag is still false and the add branch runs.
                        if (isAdd) {
                            val filter =
                                it.filter { localDevInfo -> localDevInfo.devListBean.dev_id != info.devListBean.dev_id }
                            it.clear()
                            it.addAll(filter)
                        } else {
                            // With 6 or more entries the toast is shown and nothing is written,
                            // emitted or toggled. For example, 5 cached entries grow to 6 on one
                            // add, and the next add is refused.
                            if (it.size >= 6) {
                                itemView.context.toast("首页快捷设备最多添加6个")
                                return@doOnNext
                            }
                            // Comparing dev_ids prevents a duplicate entry when the add branch
                            // runs for a device that is already cached.
                            val contains = it.map {
                                it.devListBean.dev_id
                            }.contains(info.devListBean.dev_id)
                            if (!contains) it.add(info)
                        }
                        QuickDeviceCache.setCurrentList(it)
                        clickObservableEmitter?.onNext(position)
                        isAdd = !isAdd
                        // The rebind creates a new flag and repeats the cache lookup, so the icon
                        // follows the stored list.
                        notifyItemChanged(position)
                    }.subscribe()


            }

        }

        /**
         * false selects the add icon and true selects the remove icon, the same remove icon
         * AddQuickDevAdapter shows on every row.
         */
        fun setAddState(isAdd: Boolean) {
            itemView.findViewById<ImageView>(R.id.vOperate).setImageResource(
                when (isAdd) {
                    false -> R.drawable.shortcut_add_logo
                    else -> R.drawable.shortcut_reduce_logo
                }
            )
        }

    }

}
