/*
 * Shows room names in a RecyclerView with single selection, marking the selected row with a
 * different text colour and a visible underline image. Clicks leave through an Observable:
 * subscribing to clickItem() stores the emitter, and each row tap pushes that row's bound position
 * to it. The tap then moves the selected index and asks RecyclerView to rebind the old and new
 * rows so only one stays highlighted. refreshList copies new rooms into the same backing list the
 * constructor received.
 */
package com.belnovio.smarthome.module.set.character.quickdev

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.room.RoomListResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RoomNameAdapter(val list: ArrayList<RoomListResult.RoomListBean>) : RecyclerView.Adapter<RoomNameAdapter.RoomNameViewHolder>(){

    /**
     * Adapter position of the highlighted row; it stays -1, so no row is highlighted, until a row
     * is tapped.
     */
    private var selected = -1
    var clickObservableEmitter: ObservableEmitter<Int>? = null
    /**
     * Each subscription overwrites clickObservableEmitter, so only the latest subscriber receives
     * taps, and taps before any subscription emit nothing.
     */
    fun clickItem(): Observable<Int>{
        return Observable.create<Int>{
            clickObservableEmitter = it
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomNameViewHolder {
        return RoomNameViewHolder(
            LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_quick_dev_room_item, parent ,false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RoomNameViewHolder, position: Int) {
        holder.setLayout(position)
    }

    inner class RoomNameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int){
            val bean = list[position]
            itemView.findViewById<TextView>(R.id.vRoomName).text = bean.room_name
            // Compares against adapterPosition rather than the bind parameter, so the highlight
            // follows the holder's current place in the adapter.
            setSelectedState(selected == adapterPosition)
            itemView.setOnClickListener {
                clickObservableEmitter?.onNext(position)
                val oldSelected = selected
                selected = adapterPosition
                // Rebinding the old row clears its highlight and rebinding the new one sets it;
                // for example, with row 2 selected, tapping row 5 sets selected to 5 and rebinds
                // rows 2 and 5.
                notifyItemChanged(oldSelected)
                notifyItemChanged(selected)
                setSelectedState(selected == adapterPosition)
            }
        }
        /**
         * Only has an effect after setLayout has installed the click listener on this holder.
         */
        fun clickFirstItem(){
            itemView.performClick()
        }
        private fun setSelectedState(isSelected: Boolean){
            val tvRoomName = itemView.findViewById<TextView>(R.id.vRoomName)
            tvRoomName.setTextColor(ActivityCompat.getColor(itemView.context, if(isSelected) R.color.quick_dev_room_name_1 else R.color.quick_dev_room_name_0))
            val lineSelect = itemView.findViewById<ImageView>(R.id.vLineSelect)
            lineSelect.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    fun refreshList(list: ArrayList<RoomListResult.RoomListBean>?){
        // Kotlin == calls equals, so an equal list, including this very instance, only triggers a
        // redraw; this also keeps clear() below from emptying the source before it is copied.
        if(list == this.list){
            notifyDataSetChanged()
        }else{
            this.list.clear()
            this.list.addAll(list!!)
            notifyDataSetChanged()
        }
    }

}
