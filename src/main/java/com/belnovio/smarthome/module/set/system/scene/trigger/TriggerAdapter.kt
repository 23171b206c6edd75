/*
 * Shows a scene's trigger entries, resolving each one's icon, name and trigger description by
 * matching its dev_id against a device list held separately and set through setDevList. Until that
 * list is filled, every row shows the default name and description text and the fallback icon.
 * Taps on a row's delete button or time area are sent out as the row's position through the
 * Observables from deleteListener and clickListener. Each of those Observables stores its emitter
 * when subscribed, so only the latest subscriber to each one receives events.
 */
package com.belnovio.smarthome.module.set.system.scene.trigger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_scene_trigger.view.*

import java.util.ArrayList

/**
 * 联动的触发列表
 */
class TriggerAdapter(list: ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>) :
    RefreshAdapter<SceneListResult.ScenListBean.TriggerDevListBean>(
        list
    ) {

    var deleteObservableEmitter: ObservableEmitter<Int>? = null
    fun deleteListener(): Observable<Int> {
        // A new subscription replaces the stored emitter. While no one has subscribed, the emitter
        // is null and the row listeners drop the tap.
        return Observable.create { deleteObservableEmitter = it }
    }

    var clickObservableEmitter: ObservableEmitter<Int>? = null
    fun clickListener(): Observable<Int> {
        return Observable.create { clickObservableEmitter = it }
    }


    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    val devList = ArrayList<LocalDevInfo>()
    fun setDevList(devList: ArrayList<LocalDevInfo>) {
        // ArrayList equality compares contents, so an equal list is not copied again. Passing the
        // same instance also skips the copy, which would otherwise clear that list before copying
        // it. The rows are redrawn in either case.
        if (this.devList != devList) {
            this.devList.clear()
            this.devList.addAll(devList)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.adapter_scene_trigger, parent, false)
        return TriggerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TriggerViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class TriggerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val bean = list!![position]
            var iconUrl = ""
            var devName = "未知"
            var describe = "未知"
            // The loop does not break, so if several devices share a dev_id, the last match
            // supplies the shown values.
            for (localDevInfo in devList) {
                if (localDevInfo.devListBean.dev_id == bean.dev_id) {
                    iconUrl = DevListApi.getDevIconUrl(localDevInfo.devListBean.pic)
                    devName = localDevInfo.devListBean.dev_name
                    // This writes the trigger's state into the shared device object before
                    // getDeviceMode() is called, changing the entry held in devList.
                    localDevInfo.cmd = bean.dev_state
                    // A matched device with a null description shows empty text, whereas an
                    // unmatched device keeps the default text.
                    describe = localDevInfo.getDeviceMode().triggerDescribe() ?: ""
                }
            }
            // An empty URL means no device matched, so the fallback drawable loads directly.
            // error() covers URLs that fail to load.
            Glide.with(itemView.context).load(if (iconUrl.isEmpty()) R.drawable.error_device_icon else iconUrl).error(R.drawable.error_device_icon).into(itemView.vIcon)
            itemView.vName.text = devName
            itemView.vDescribe.text = describe
            if (bean.dev_time.isNullOrEmpty()) {
                itemView.vTime.visibility = View.GONE
            } else {
                // Only the first dev_time entry is shown.
                itemView.vTime.text = bean.dev_time[0] + "执行"
                itemView.vTime.visibility = View.VISIBLE
            }
            itemView.vDelete.setOnClickListener {
                // The position captured here is the one passed to this bind.
                deleteObservableEmitter?.onNext(position)
            }
            itemView.layoutTime.setOnClickListener {
                clickObservableEmitter?.onNext(position)
            }
        }
    }

}
