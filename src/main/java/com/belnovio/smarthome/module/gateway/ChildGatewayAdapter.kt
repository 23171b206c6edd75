/*
 * Binds ChildGatewayResult entries to rows showing name, MAC and an online or offline label. All
 * three texts are orange when isOnline is "1" and dark otherwise. Row taps reach callers as
 * positions through itemClick. Subscribing stores the emitter in itemClickEmitter, and each row's
 * click listener calls onNext on it, so itemClick has to be subscribed before any row is tapped.
 */
package com.belnovio.smarthome.module.gateway

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.gateway.ChildGatewayResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_child_gateway_item.view.*

class ChildGatewayAdapter(list: ArrayList<ChildGatewayResult>, private val mActivity: Activity) :
    RefreshAdapter<ChildGatewayResult>(list) {
    // Holds only the most recent subscriber's emitter; after a new subscription, an earlier
    // subscriber no longer receives clicks.
    private var itemClickEmitter: ObservableEmitter<Int>? = null
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    fun itemClick() = Observable.create<Int> {
        itemClickEmitter = it
    }

    inner class ChildGateWayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            // The entry is read from list at the bound position, so the holder keeps no data of
            // its own between binds.
            val result = list!![position]

            itemView.apply {
                childGatewayName.text = result.childName
                childGatewayMac.text = result.macOld
                // Any isOnline value other than the string "1" is shown as offline.
                childGatewayState.text =
                    if (result.isOnline == "1") mActivity.getString(R.string.online_gateway) else mActivity.getString(
                        R.string.Offline_gateway
                    )
                // 判断状态显示不同的  颜色

                if (result.isOnline == "1") {
                    childGatewayName.setTextColor(
                        ActivityCompat.getColor(
                            context,
                            R.color.line_device_orange_on
                        )
                    )
                    childGatewayMac.setTextColor(
                        ActivityCompat.getColor(
                            context,
                            R.color.line_device_orange_on
                        )
                    )
                    childGatewayState.setTextColor(
                        ActivityCompat.getColor(
                            context,
                            R.color.line_device_orange_on
                        )
                    )
                } else {
                    childGatewayName.setTextColor(
                        ActivityCompat.getColor(
                            context,
                            R.color.textDark
                        )
                    )
                    childGatewayMac.setTextColor(
                        ActivityCompat.getColor(
                            context,
                            R.color.textDark
                        )
                    )
                    childGatewayState.setTextColor(
                        ActivityCompat.getColor(
                            context,
                            R.color.textDark
                        )
                    )
                }


                setOnClickListener {
                    // Emits the position captured at bind time; the activity uses it as an index
                    // into childGateway.
                    itemClickEmitter!!.onNext(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(mActivity)
                .inflate(R.layout.adapter_child_gateway_item, parent, false)
        return ChildGateWayViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ChildGateWayViewHolder instances get bound; holders of any other type are left as
        // they were created.
        if (holder is ChildGateWayViewHolder)
            holder.setLayout(position)
    }

    override fun setMyEmptyLayout(itemView: View) {

    }
}
