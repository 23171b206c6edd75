/*
 * Shows the nested list inside an expanded SetAdapter row. Each entry shows an icon and a title
 * from resources. A tap reports the entry to PersonSetObservable's emitter as a two-element list:
 * the parent row id and the entry's position.
 */
package com.belnovio.smarthome.module.user.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.module.user.PersonSetObservable
import com.belnovio.smarthome.module.user.PersonSetTwo

/**
 * <p>
 * Description: 系统设置 二级适配器
 * </p>
 */
class SetTwoAdapter(list: ArrayList<PersonSetTwo>): RefreshAdapter<PersonSetTwo>(list){

    override var setNullDateLayout: Int? = R.layout.adapter_set_list_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_set_two_item, parent, false)
        return SetTwoViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SetTwoViewHolder) {
            holder.setLayout(position)
        }
    }

    /**
     * Set by the parent holder on each bind; it stays 0 until then.
     */
    var parentID = 0
    inner class SetTwoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * The same list object is cleared, refilled and emitted on every tap, so a subscriber that
         * keeps it sees it change on the next tap.
         */
        val positionArrayList = ArrayList<Int>()
        fun setLayout(position: Int) {
            val setTwo = list!![position]

            itemView.apply {
                findViewById<ImageView>(R.id.vIcon).setImageResource(setTwo.iconRes)
                findViewById<TextView>(R.id.vTitle).text = resources.getString(setTwo.titleRes)

                setOnClickListener {
                    positionArrayList.clear()
                    positionArrayList.add(parentID)
                    // position is the bound position captured when the listener was set; for
                    // example, parentID 3 and the second entry give [3, 1]. Nothing is sent if the
                    // emitter is null.
                    positionArrayList.add(position)
                    PersonSetObservable.setTwoObservableEmitter?.onNext(positionArrayList)
                }
            }
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }
}
