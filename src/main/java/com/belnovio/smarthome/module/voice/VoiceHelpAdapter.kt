/*
 * Displays plain strings in a RecyclerView, one TextView per row. The adapter keeps its own
 * mutable list: refreshData replaces its contents and redraws all rows, and each view holder reads
 * the string at its position from that shared list when it is bound.
 */
package com.belnovio.smarthome.module.voice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R

class VoiceHelpAdapter(val list: MutableList<String>) : RecyclerView.Adapter<VoiceHelpAdapter.VoiceHelpViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VoiceHelpViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_voice_help_item, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: VoiceHelpViewHolder, position: Int) {
        holder.setLayout(position)
    }

    fun refreshData(list: List<String>) {
        // Uses structural equality, so an equal list or this.list itself is not copied; copying
        // the same instance would clear it before addAll.
        if (list != this.list) {
            this.list.clear()
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    inner class VoiceHelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            itemView.findViewById<TextView>(R.id.vTextContent).apply {
                text = list[position]
            }
        }
    }
}
