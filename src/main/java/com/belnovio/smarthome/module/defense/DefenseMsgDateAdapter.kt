/*
 * Adapter with one row per DateMsg day. Each row shows the date and an arrow whose direction
 * follows the private opened index. A row is drawn expanded only when its position equals opened;
 * -1 matches no row, and only setOpened writes it. Tapping a row posts that day's messages on
 * LiveDataBus and opens DefenseMsgDetailActivity with the date.
 */
package com.belnovio.smarthome.module.defense

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.message.MsgResult
import com.belnovio.smarthome.utils.LiveDataBus
import kotlinx.android.synthetic.main.adapter_defense_msg_defense.view.*

class DefenseMsgDateAdapter(list: ArrayList<DateMsg>) : RefreshAdapter<DateMsg>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_defense_msg_null
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(
            R.layout.adapter_defense_msg_defense, parent, false
        )
        return DefenseMsgViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefenseMsgViewHolder) {
            holder.setLayout(position)
        }
    }

    // -1 means no row is expanded.
    private var opened = -1
    fun setOpened() {
        opened = -1
    }

    inner class DefenseMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view holder owns its own nested adapter, built on first use in init.
         */
        private val msgDetailAdapter: DefenseMsgDetailAdapter by lazy { DefenseMsgDetailAdapter(arrayListOf()) }

        init {
            itemView.vMsgList.apply {
                adapter = msgDetailAdapter
                layoutManager = LinearLayoutManager(context)
                // Non-null assertions: the nested list must still have an item animator. Change
                // and move animations then run for 3000 ms.
                itemAnimator!!.changeDuration = 3000
                itemAnimator!!.moveDuration = 3000
            }
        }

        fun setLayout(position: Int) {
            // list comes from RefreshAdapter and must be non-null.
            val msg = list!![position]
            itemView.run {
                vDate.text = msg.date
                if (position == opened) {

                    vOpen.setImageResource(R.drawable.the_binding_up_logo)
                    vMsgList.visibility = View.VISIBLE

                } else {
                    vMsgList.visibility = View.GONE
                    vOpen.setImageResource(R.drawable.personal_down_logo)
                }
                setOnClickListener {
                    // The list is posted before the activity starts, and only the date is passed
                    // in the intent.
                    LiveDataBus.getMsgLiveData().postValue(msg.msg_list)
                    DefenseMsgDetailActivity.startActivity(context, msg.date)
                }
            }
        }

        // Next page of items from data, starting after those already shown by the adapter
        fun getListData(
            adapter: DefenseMsgDetailAdapter?,
            data: ArrayList<MsgResult.MsgListBean>
        ): ArrayList<MsgResult.MsgListBean> {
            return ArrayList<MsgResult.MsgListBean>().apply {
                // Throws if the adapter or its list is null. For example, with 10 shown and 25 in
                // data, items 10 to 19 are returned. With 15 in data, items 10 to 14 are returned.
                // With 25 shown, nothing is returned.
                var start = adapter!!.list!!.size
                var end = adapter!!.list!!.size + 10
                if (start < data.size) {
                    if (end == data.size) {
                        for (i in start until end) {
                            add(data[i])
                        }
                    } else if (end < data.size) {
                        for (i in start until end) {
                            add(data[i])
                        }
                    } else {
                        for (i in start until data.size) {
                            add(data[i])
                        }
                    }
                }
            }
        }


    }

    override fun setMyEmptyLayout(itemView: View) {

    }
}
