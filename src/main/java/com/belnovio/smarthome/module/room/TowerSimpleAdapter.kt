/*
 * Shows floor names in a row and highlights one of them. Binding the item at selectedItem clicks
 * it in code. That click sends the item's index to the towerClick subscriber, removes the
 * highlight from the previous yesView and highlights the clicked view. Every other bound item is
 * drawn as not selected. Only the latest towerClick subscriber receives indexes.
 */
package com.belnovio.smarthome.module.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class TowerSimpleAdapter(val list: ArrayList<String>): RecyclerView.Adapter<TowerSimpleAdapter.TowerSimpleViewHolder>(){
    var towerClickObservableEmitter: ObservableEmitter<Int>? = null
    /**
     * Starts at 0, so binding the first floor selects it automatically and reports index 0.
     */
    var selectedItem = 0
    // Item view currently shown as selected
    var yesView: View? = null

    fun towerClick() = Observable.create<Int> { towerClickObservableEmitter = it }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TowerSimpleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_room_tower_simple, parent, false)
        return TowerSimpleViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TowerSimpleViewHolder, position: Int) {
        holder.setLayout(position)
    }

    inner class TowerSimpleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun setLayout(position: Int){
            val floorName = list[position]
            itemView.findViewById<TextView>(R.id.vTower).text = floorName
            itemView.findViewById<CardView>(R.id.vTowerCard).setOnClickListener {
                // The index is the position captured when the item was bound.
                towerClickObservableEmitter?.onNext(position)
                setChooseState(false, yesView)
                setChooseState(true, itemView)
                yesView  = itemView
                selectedItem = position
            }
            // Because each bind of the selected position clicks the item, every refreshList emits
            // the selected index again. The subscriber then refilters for that floor.
            if(selectedItem == position){
                itemView.findViewById<CardView>(R.id.vTowerCard).performClick()
            }else{
                setChooseState(false, itemView)
            }
        }

        /**
         * Selected items get a primary-colored card with background-colored text. Unselected items
         * get a background-colored card with textHomeInfo text. A null view is skipped.
         */
        fun setChooseState(isChoose: Boolean,itemView: View?) {
            itemView?.run {
                findViewById<CardView>(R.id.vTowerCard).setCardBackgroundColor(
                    ActivityCompat.getColor(
                        itemView.context,
                        if (isChoose) R.color.primary else R.color.background
                    )
                )
                findViewById<TextView>(R.id.vTower)
                    .setTextColor(
                        ActivityCompat.getColor(
                            itemView.context,
                            if (!isChoose) R.color.textHomeInfo else R.color.background
                        )
                    )
            }
        }
    }

    fun refreshList(list: ArrayList<String>?){
        // != compares contents. Equal contents, including being passed this same list, skip the
        // clear. For the same list, clearing first would empty it before addAll. A null argument
        // leaves the list empty.
        if(list != this.list){
            this.list.clear()
            list?.run {
                this@TowerSimpleAdapter.list.addAll(list)
            }
            notifyDataSetChanged()
        }else{
            notifyDataSetChanged()
        }
    }
}
