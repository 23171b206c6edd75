/*
 * Shows each scene condition as a row with a device icon, name and a description of the
 * condition's state. It gets these by matching the condition's dev_id against devList, which
 * setDevList fills. Deletions are not applied here: the row position is sent through the
 * Observable from deleteListener, and the owner removes the item and refreshes.
 */
package com.belnovio.smarthome.module.set.system.scene.step.condition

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
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class DevConditionAdapter(list: ArrayList<StepResult.ScenListBean.DevConditionListBean>) :
    RefreshAdapter<StepResult.ScenListBean.DevConditionListBean>(list) {
    /**
     * The getter always returns adapter_list_null, so the assigned null is never read.
     */
    override var setNullDateLayout: Int? = null
        get() = R.layout.adapter_list_null
    /**
     * Emitter of the latest deleteListener subscription; it is null until someone subscribes.
     */
    var deleteObservableEmitter: ObservableEmitter<Int>? = null
    val devList = ArrayList<LocalDevInfo> ()

    /**
     * Each new subscription replaces the stored emitter, so only the latest subscriber receives
     * positions.
     */
    fun deleteListener(): Observable<Int> {
        return Observable.create { emitter ->
            deleteObservableEmitter = emitter
        }
    }

    override fun setMyEmptyLayout(itemView: View) {}
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(
            R.layout.adapter_step_dev_condition, parent, false
        )
        return DevConditionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DevConditionViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class DevConditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val devConditionListBean = list!![position]
            // These defaults stay when no device in devList has the condition's dev_id.
            var icon: Any = ""
            var deviceName = "未知"
            var describeStatus: String ="未知"
            devList.forEach{
                if (it.devListBean.dev_id ==devConditionListBean.dev_id){
                    icon = DevListApi.getDevIconUrl(it.devListBean.pic)
                    deviceName = it.devListBean.dev_name
                    // Puts the condition's dev_state into the shared device object's cmd, so
                    // getDeviceMode describes the condition state rather than the device's live
                    // state. A null description shows as empty text.
                    it.cmd = devConditionListBean.dev_state
                    describeStatus = it.getDeviceMode().describe()?:""
                }
            }
            // 设备图标
            val iconUrl: Any = if ((icon as CharSequence).isEmpty()) { R.drawable.error_device_icon } else icon
            Glide.with(itemView.context).load(iconUrl).error(R.drawable.error_device_icon).into(
                itemView.findViewById<View>(R.id.vIcon) as ImageView
            )
            // 设备名字
            val vName = itemView.findViewById<TextView>(R.id.vName)
            vName.text = deviceName
            // 设备描述
            val vDescribe = itemView.findViewById<TextView>(R.id.vDescribe)
            vDescribe.text = describeStatus
            // 删除
            val imgDelete = itemView.findViewById<ImageView>(R.id.vDelete)
            imgDelete.setOnClickListener {
                if (deleteObservableEmitter != null) {
                    // Sends the position this row was bound with; with no subscriber, the tap does
                    // nothing.
                    deleteObservableEmitter!!.onNext(position)
                }
            }
        }
    }

    fun setDevList(devs:ArrayList<LocalDevInfo>){
        this.devList.let {
            // ArrayList's != compares elements, so equal contents skip the copy. Passing devList
            // itself is therefore never cleared into an empty list. The notify below runs either
            // way.
            if(it!=devs){
                it.clear()
                it.addAll(devs)
            }
        }
        notifyDataSetChanged()
    }
}
