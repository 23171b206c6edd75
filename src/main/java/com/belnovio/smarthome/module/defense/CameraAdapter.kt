/*
 * Lists camera devices in a RecyclerView, showing each device's icon and name. It reports row taps
 * as an RxJava stream. A caller subscribes to clickItemListener(), which stores that
 * subscription's emitter, and each bound row's click then pushes its DevListBean through that
 * emitter.
 */
package com.belnovio.smarthome.module.defense

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class CameraAdapter(list: ArrayList<DevListResult.DevListBean>) : RefreshAdapter<DevListResult.DevListBean>(list){
    override var setNullDateLayout: Int? = R.layout.adapter_list_white


    override fun setMyEmptyLayout(itemView: View) {

    }


    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.adapter_camera_item, parent, false)
        return CameraViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CameraViewHolder) {
            holder.setLayout(position)

        }
    }

    /**
     * Holds the emitter of the latest subscription to clickItemListener(); while it is null, taps
     * are dropped by the safe call.
     */
    var clickItemObservableEmitter:ObservableEmitter<DevListResult.DevListBean>?=null

    /**
     * Each subscribe replaces the stored emitter, so only the most recent subscriber receives
     * taps.
     */
    fun clickItemListener() = Observable.create<DevListResult.DevListBean> { clickItemObservableEmitter = it  }


    inner class CameraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun setLayout(position: Int) {
            // The bean captured here is what this row's click listener emits later.
            val bean = list!![position]
            Glide.with(itemView.context)
                    .load(DevListApi.getDevIconUrl(bean.pic))
                    .into(itemView.findViewById(R.id.vIcon) as ImageView)
            (itemView.findViewById(R.id.vTitle) as TextView).text = bean.dev_name

            itemView.setOnClickListener {
                clickItemObservableEmitter?.onNext(bean)
            }


        }

    }

}
