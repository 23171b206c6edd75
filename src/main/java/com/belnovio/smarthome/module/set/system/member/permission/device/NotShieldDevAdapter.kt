/*
 * Lists devices, each with a toggle icon that adds the device to or removes it from a shield list
 * that the adapter shares with its caller. On bind, each row compares its dev_id with every entry
 * in devShielList to choose between the add and reduce icons. A tap edits devShielList, sends the
 * whole list through the emitter that clickItem sets up, and rebinds the row. refreshList
 * overwrites both lists' contents and redraws them. Taps are reported only after clickItem's
 * Observable has been subscribed.
 */
package com.belnovio.smarthome.module.set.system.member.permission.device

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.DevListResult.DevListBean
import com.belnovio.smarthome.module.device.view.DevBaseOnOffView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class NotShieldDevAdapter(list: ArrayList<DevListBean>, val devShielList: ArrayList<DevListBean>) : RefreshAdapter<DevListBean>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_quick_dev_null

    /**
     * Stays null until the Observable from clickItem is subscribed, so earlier taps go unreported;
     * each new subscription overwrites it and only the latest subscriber receives taps.
     */
    var clickObservableEmitter: ObservableEmitter<ArrayList<DevListBean>>? = null

    fun clickItem(): Observable<ArrayList<DevListBean>> =
            Observable.create {
                clickObservableEmitter = it
            }

    override fun setMyEmptyLayout(itemView: View) {

    }


    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {

        return QuickDevViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_quick_dev_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuickDevViewHolder) {
            holder.setLayout(position)
        }
    }

    /**
     * Lists that are equal are left as they are; otherwise their contents are cleared and
     * refilled, so the adapter keeps holding the same list objects it was built with.
     */
    fun refreshList(list: ArrayList<DevListBean>, devShielList: ArrayList<DevListBean>) {
        if (list == this.list) {
            notifyDataSetChanged()
        } else {
            this.list?.clear()
            this.list?.addAll(list)
            notifyDataSetChanged()
        }
        if (devShielList == this.devShielList) {
            notifyDataSetChanged()
        } else {

            this.devShielList.clear()
            this.devShielList.addAll(devShielList)
            notifyDataSetChanged()
        }


    }


    inner class QuickDevViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val bean = list!![position]
            val baseDevice = itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice)
            // The picture is the device's on-state image, named from bean.pic with an _on.png
            // suffix.
            Glide.with(itemView.context).load("http://img.example/file/img/dev_pic/" + bean.pic + "_on.png").into(baseDevice.findViewById<ImageView>(R.id.vIcon))
            itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<TextView>(R.id.vTitle).text = bean.dev_name
            // The device counts as added when its id is already in the shield list
            var isAdd = false
            devShielList.forEach {
                if (it.dev_id == bean.dev_id) {
                    isAdd = true
                    setAddState(isAdd)
                }
            }

            setAddState(isAdd)

            // When isAdd is true the tap removes the bean, otherwise it adds it; the subscriber
            // then gets the whole shield list, and notifyItemChanged rebinds the row so that the
            // icon follows the updated list.
            itemView.findViewById<ImageView>(R.id.vOperate).setOnClickListener {
                when {
                    isAdd -> devShielList.remove(bean)
                    else -> devShielList.add(bean)
                }
                clickObservableEmitter?.onNext(devShielList)
                isAdd = !isAdd
                notifyItemChanged(position)
            }

        }

        /**
         * Shows the add icon when the device is absent from the shield list and the reduce icon
         * when it is present.
         */
        private fun setAddState(isAdd: Boolean) {
            itemView.findViewById<ImageView>(R.id.vOperate).setImageResource(if (!isAdd) R.drawable.shortcut_add_logo else R.drawable.shortcut_reduce_logo)
        }

    }

}
