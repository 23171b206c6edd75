/*
 * Renders member entries as list rows inside a RefreshAdapter, which holds the list and shows
 * adapter_member_null when it is empty. Each row gets an avatar loaded by Glide, the user name,
 * and a level label from GatewayApi. Levels "2" and "4" also get an expiry time. Rows are dimmed
 * and disabled unless the cached gateway user has level "1", and only then does a tap open
 * MemberSetAcitivty for that member.
 */
package com.belnovio.smarthome.module.set.system.member

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.gateway.GatewayApi

import kotlinx.android.synthetic.main.adapter_member_item.view.*

import java.text.SimpleDateFormat

class MemberAdapter(list: ArrayList<MemberResult.AuthListBean>) : RefreshAdapter<MemberResult.AuthListBean>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_member_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_member_item, parent, false)
        return MemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }


    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            // Holders are bound only through onBindViewHolder, so position indexes the adapter's
            // current list.
            val bean = list!![position]

            Glide.with(itemView.context).load(bean.pic).into(itemView.vAvatar)

            itemView.vName.text = bean.user_name

            itemView.vLevel.text = GatewayApi.getLevelName(bean.level)

            itemView.layoutTime.visibility = if (bean.level == "4" || bean.level == "2") View.VISIBLE else View.GONE


            if (bean.level == "4" || bean.level == "2") {
                // auth_time is read as seconds and scaled to milliseconds for SimpleDateFormat, so
                // "1700000000" becomes 1700000000000; a non-numeric value throws
                // NumberFormatException here.
                var time = bean.auth_time.toLong() * 1000
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                itemView.vTime.text = "到期时间:" + dateFormat.format(time)
            }
            // The enabled state and alpha are set on every bind because a recycled row would
            // otherwise keep the previous member's values.
            if (UserHomeCache.gatewayInfo?.user_info?.level == "1") {
                itemView.isEnabled = true
                itemView.alpha = 1F
            } else {
                itemView.isEnabled = false
                itemView.alpha = 0.7F
            }
            itemView.setOnClickListener {
                // The level is checked again at click time because the cache can change after the
                // row was bound.
                if (UserHomeCache.gatewayInfo?.user_info?.level == "1") {
                    MemberSetAcitivty.start(itemView.context, bean)
                }
            }

        }
    }
}
