/*
 * Shows defense devices as rows, binding each DefenseDevMode by position. Each row has an icon, a
 * name, on/off labels and a new-alarm marker. Rows for devices whose type2 is "0202" switch their
 * on/off state on tap while the gateway is online, recolouring the labels and sending
 * DefenseOneCmdApi.cmd. Other rows are drawn as on and only show a toast. Tapping the message area
 * of a row with an unread alarm marks it read in UserHomeCache and lowers the message count, then
 * opens DefenseMsgActivity.
 */
package com.belnovio.smarthome.module.defense

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.bulong.rudeness.RudenessScreenHelper
import com.bumptech.glide.Glide
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode
import com.belnovio.smarthome.socketapi.defense.DefenseOneCmdApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import org.norvezo.kdroid.kandy.etc.toast

class DefenseDevAdapter(list: ArrayList<DefenseDevMode>) : RefreshAdapter<DefenseDevMode>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_white

    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        RudenessScreenHelper.resetDensity(parent!!.context, 750f)
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_defense_device_item_on_off, parent, false)
        return DefenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefenseViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class DefenseViewHolder(itemView: View) : ONOFFBaseViewHolder(itemView) {


        fun setLayout(position: Int) {
            val data = list!![position]

            val device = data.device


            Glide.with(itemView.context)
                    .load("http://images.example/file/img/dev_pic/" + device.devListBean.pic + "_on.png")
                    .into(itemView.findViewById(R.id.vIcon) as ImageView)

            // isOpen starts from the device's cmd and is captured by the click lambda below, so
            // each tap flips the value left by the previous tap rather than re-reading cmd.
            var isOpen = DefenseMode.isOpen(device.cmd)

            (itemView.findViewById(R.id.vMessage) as ImageView)
                    .setImageResource(
                            if (data.hasNewWar) {
                                R.drawable.security_record_logo
                            } else {
                                R.drawable.step_dot_logo
                            }
                    )

            (itemView.findViewById(R.id.vTitle) as TextView).text= device.devListBean.dev_name

            setTextColor(isOpen, itemView)

            val type2 = DeviceEnum.getDeviceType2(device.devListBean.dev_type)
            if (type2 == "0202") {
                setOpenState(isOpen, device)
                itemView.setOnClickListener {

                    // When the gateway is offline the tap only shows a toast and leaves the state,
                    // colours and command untouched.
                    if (!YaGateway.isOnline) {
                        ToastUtils.showShortToast(R.string.gateway_is_not_online)
                    } else {
                        // The local state and colours change before the command is sent, without
                        // waiting for any reply.
                        isOpen = !isOpen

                        setOpenState(isOpen, device)
                        setTextColor(isOpen, itemView)

                        DefenseOneCmdApi.cmd(device.devListBean.dev_id, device.devListBean.dev_type, isOpen)
                    }
                }
            } else {
                // Other device types are always drawn as on, and a tap shows a not-clickable
                // message instead of sending a command.
                setOpenState(true, device)
                setTextColor(true, itemView)
                itemView.setOnClickListener {
                    itemView.toast(itemView.resources.getString(R.string.defense_notclick_text))
                }
            }

            itemView.findViewById<RelativeLayout>(R.id.layoutMessage).setOnClickListener {

                if (data.hasNewWar){

                    // Copies the cached alarm-time map so that a new map instance can be assigned
                    // back to UserHomeCache.warTimeMap.
                    val warMap = LinkedHashMap<String, DefenseWarMode>()

                    UserHomeCache.warTimeMap?.let {
                        warMap.putAll(it)
                    }

                    warMap[device.devListBean.dev_id]?.let {
                        // Setting oldWarTime to newWarTime marks this device's latest alarm as
                        // seen; the cache is reassigned only when the device has an entry.
                        it.oldWarTime = it.newWarTime

                        UserHomeCache.warTimeMap = warMap

                    }

                    val messageNum = UserHomeCache.messageNum

                    // Lowers the unread count by one, e.g. 3 becomes 2; a null count stays null.
                    UserHomeCache.messageNum = if (messageNum != null){
                        messageNum - 1
                    }else{
                        null
                    }

                    // Subscribers receive the new count, or 0 when it is null.
                    UserHomeCache.messageNumObservableEmitter?.onNext(UserHomeCache.messageNum ?: 0)

                    data.hasNewWar = false
                    // Rebinding this row swaps the marker to the no-alarm drawable.
                    notifyItemChanged(position)


                }

                // The message screen opens on every tap of this area, whether or not an alarm was
                // unread.
                DefenseMsgActivity.start(itemView.context, device.devListBean.dev_id)
            }


        }


        /**
         * Highlights the active label. When open, vOnText gets the orange-on colour and vOffText
         * the plain line colour. When closed, vOffText gets orange-off and vOnText the plain
         * colour.
         */
        fun setTextColor(isOpen: Boolean, itemView: View?) {
            val openColor = if (isOpen) {
                R.color.line_device_orange_on
            } else {
                R.color.line_device
            }
            itemView?.findViewById<TextView>(R.id.vOnText)?.setTextColor(ActivityCompat.getColor(itemView.context, openColor))
            val offColor = if (!isOpen) {
                R.color.line_device_orange_off
            } else {
                R.color.line_device
            }
            itemView?.findViewById<TextView>(R.id.vOffText)?.setTextColor(ActivityCompat.getColor(itemView.context, offColor))
        }

    }
}
