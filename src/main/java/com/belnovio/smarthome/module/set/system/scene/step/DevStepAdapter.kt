/*
 * Binds each LocalDevInfo to a row with the device icon, loaded through Glide, and the device
 * name, and reports row taps as positions through an Observable. clickItem stores the emitter when
 * something subscribes, and each bound row pushes its position into that emitter.
 */
package com.belnovio.smarthome.module.set.system.scene.step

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
import com.belnovio.smarthome.module.device.view.DevBaseOnOffView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@Deprecated("遗弃")
class DevStepAdapter(list: ArrayList<LocalDevInfo>) : RefreshAdapter<LocalDevInfo>(list) {
    override fun setMyEmptyLayout(itemView: View) {

    }

    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    /**
     * Holds only the latest subscriber's emitter; taps made before any subscription are dropped by
     * the safe call.
     */
    var clickObservableEmitter: ObservableEmitter<Int>? = null

    fun clickItem(): Observable<Int> {
        // Nothing is stored until subscribe runs, so clickItem must be subscribed before taps are
        // expected.
        return Observable.create { clickObservableEmitter = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {

        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_device_step_choose, parent, false)

        return DevStepViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DevStepViewHolder) {
            holder.setLayout(position)

        }
    }

    inner class DevStepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {

            // Reads the list from RefreshAdapter with !!, so binding assumes it is set.
            val localDevInfo = list!![position]
            itemView.let { view ->
                Glide.with(view.context)
                    .load("http://auth.vendor.example/file/img/dev_pic/${localDevInfo.devListBean.pic}_on.png")
                    .into(view.findViewById<DevBaseOnOffView>(R.id.vDevice).findViewById<ImageView>(R.id.vIcon))
                view.findViewById<DevBaseOnOffView>(R.id.vDevice)
                    .findViewById<TextView>(R.id.vTitle).text = localDevInfo.devListBean.dev_name

                // Emits the position captured when the row was bound.
                view.setOnClickListener { clickObservableEmitter?.onNext(position) }
            }
        }
    }


}
