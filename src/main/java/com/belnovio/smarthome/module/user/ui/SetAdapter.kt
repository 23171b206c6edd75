/*
 * Shows a two-level settings list in which each row has a title and can expand to show its own
 * nested list of second-level entries. At most one row is expanded at a time, tracked by opened
 * (-1 for none). Tapping a row header moves opened and asks both the old and the new row to
 * rebind. setLayout then shows or hides the nested list and the vOpen icon. Each view holder owns
 * a SetTwoAdapter, which setLayout refills with the row's entries and tags with the row's id.
 */
package com.belnovio.smarthome.module.user.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bulong.rudeness.RudenessScreenHelper
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.module.user.PersonSetTwo

/**
 * <p>
 * Description: 系统设置 一级适配器
 * </p>
 */
class SetAdapter(list: ArrayList<SetMode>): RefreshAdapter<SetMode>(list){

    override var setNullDateLayout: Int? = R.layout.adapter_set_list_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // 注入屏幕适配
        RudenessScreenHelper.resetDensity(parent!!.context, 750f)

        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_set_item, parent, false)
        return SetViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SetViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    /**
     * Adapter position of the single expanded row, or -1 when none is expanded; shared by all
     * holders.
     */
    private var opened = -1
    inner class SetViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * One nested adapter per holder, created empty on first use in init and refilled on each
         * bind.
         */
        private val setTwoAdapter by lazy {
            val list = ArrayList<PersonSetTwo>()
            SetTwoAdapter(list)
        }

        init {
            itemView.findViewById<RecyclerView>(R.id.vSetTwoList).apply {
                this.adapter = setTwoAdapter
                this.layoutManager = LinearLayoutManager(context)

                itemAnimator?.changeDuration = 3000
                itemAnimator?.moveDuration = 3000
            }

            // 设置图标
            itemView.findViewById<ImageView>(R.id.vOpen).apply {
                visibility = when(opened) {
                    adapterPosition -> View.VISIBLE
                    else -> View.INVISIBLE
                }

            }

            itemView.findViewById<RelativeLayout>(R.id.vSetOneLayout).setOnClickListener {
                // Tapping the open row collapses it. Tapping another row, for example row 5 while
                // row 2 is open, sets opened to 5 and rebinds rows 2 and 5, so row 2 hides its
                // nested list and row 5 shows it.
                if (opened == adapterPosition){
                    opened = -1
                    notifyItemChanged(adapterPosition)
                } else {
                    val previouslyOpened = opened
                    opened = adapterPosition
                    notifyItemChanged(previouslyOpened)
                    notifyItemChanged(opened)
                }

                // 重设图标
                itemView.findViewById<ImageView>(R.id.vOpen).apply {
                    visibility = when(opened) {
                        adapterPosition -> View.VISIBLE
                        else -> View.INVISIBLE
                    }
                }
            }
        }

        fun setLayout(position: Int) {
            val setMode = list!![position]

            setTwoAdapter.refreshList(setMode.list)
            // Lets clicks on nested rows report which parent row they belong to.
            setTwoAdapter.parentID = setMode.id

            itemView.apply {
                findViewById<TextView>(R.id.vTitle).text = setMode.title

                // 如果该项是展开的，则显示RecyclerView
                if (position == opened){
                    findViewById<RecyclerView>(R.id.vSetTwoList).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.vOpen).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.vSetTwoList).visibility = View.GONE
                    findViewById<ImageView>(R.id.vOpen).visibility = View.INVISIBLE
                }
            }
        }

        fun clickFirstItem() {
            // Goes through the same toggle as a tap, so on a row that is already expanded this
            // collapses it.
            itemView.findViewById<RelativeLayout>(R.id.vSetOneLayout).performClick()
        }
    }


    fun refreshListAdapter(setMode: ArrayList<SetMode>){
        // If setMode is the same list object the adapter holds, clear empties it first and the
        // list ends up empty.
        list?.clear()

        list?.addAll(setMode)

        notifyDataSetChanged()
    }
}
