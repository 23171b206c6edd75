/*
 * Renders defense messages as a vertical timeline of rows, each showing a time and the message
 * content. Lists passed to refreshListData are appended to the backing list held by
 * RefreshAdapter, and then every row is rebound. Each row hides whichever connector line would run
 * past the first or last item. setNullDateLayout supplies RefreshAdapter with an extra layout.
 */
package com.belnovio.smarthome.module.defense

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.message.MsgResult
import kotlinx.android.synthetic.main.adapter_defense_msg_detail_item.view.*
import java.text.SimpleDateFormat
import java.util.ArrayList

class DefenseMsgDetailAdapter(list: ArrayList<MsgResult.MsgListBean>) : RefreshAdapter<MsgResult.MsgListBean>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_defense_msg_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_defense_msg_detail_item,parent,false)
        return DefenseMsgDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is DefenseMsgDetailViewHolder){
            holder.setLayout(position)
        }
    }

    /**
     * Null or empty input is ignored, so the existing rows stay. Nothing removes duplicates, so
     * passing the same list twice shows its messages twice.
     */
    fun refreshListData(msgList: ArrayList<MsgResult.MsgListBean>?){
        if (msgList != null) {
            if(msgList.size > 0){
                list!!.addAll(msgList)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Declared inner so that it can read the adapter's list directly.
     */
    inner class DefenseMsgDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position:Int) {
            val bean = list!![position]
            with(itemView) {
                // hide the timeline connectors at the ends of the list
                when {
                    // The single-row case is checked first, because position 0 is also the last
                    // index there. With size 3, position 0 hides the top line, position 1 shows
                    // both lines, and position 2 hides the bottom line.
                    list!!.size == 1 -> {
                        vLineTop.visibility = View.INVISIBLE
                        vLineBottom.visibility = View.INVISIBLE
                    }
                    position == 0 -> {
                        vLineTop.visibility = View.INVISIBLE
                        vLineBottom.visibility = View.VISIBLE
                    }
                    position == list!!.size -1  -> {
                        vLineTop.visibility = View.VISIBLE
                        vLineBottom.visibility = View.INVISIBLE
                    }
                    else -> {
                        vLineTop.visibility = View.VISIBLE
                        vLineBottom.visibility = View.VISIBLE
                    }
                }

                val format = SimpleDateFormat("HH:mm:ss")


                // create_time is read as seconds and multiplied up to milliseconds, so
                // "1600000000" becomes 1600000000000. Text that is not numeric throws
                // NumberFormatException. The output uses the device's default time zone.
                vTime.text = format.format(bean.create_time.toLong() * 1000)
                vContent.text = bean.mesg_content
            }
        }
    }



    override fun setMyEmptyLayout(itemView: View) {
    }

}
