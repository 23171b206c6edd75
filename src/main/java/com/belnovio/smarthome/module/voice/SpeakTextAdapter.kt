/*
 * Shows a chat-style list of spoken text in a RecyclerView, falling back to hint strings when
 * there are no entries. Item count and row layout both test whether list is empty, so they must
 * stay in step. Entries with isSpeak set appear on the right, others on the left. refreshData
 * replaces list's contents in place and redraws every row.
 */
package com.belnovio.smarthome.module.voice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.voice.SpeakTextMode
import kotlinx.android.synthetic.main.adapter_voice_speak_text_item.view.*

class SpeakTextAdapter(val list: MutableList<SpeakTextMode>,
                       val noSpeakList: List<String>) : RecyclerView.Adapter<SpeakTextAdapter.SpeakTextViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakTextViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_voice_speak_text_item, parent, false)
        return SpeakTextViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // With list empty and three hint strings, this returns 3, and setLayout reads noSpeakList.
        return if (list.size > 0) list.size else noSpeakList.size
    }

    override fun onBindViewHolder(holder: SpeakTextViewHolder, position: Int) {
        holder.setLayout(position)
    }

    fun refreshData(list: ArrayList<SpeakTextMode>) {
        // If the same object is passed, clearing it first would empty the source before addAll
        // copies it.
        if (list != this.list) {
            this.list.clear()
            this.list.addAll(list)
        }
        this.notifyDataSetChanged()
    }

    inner class SpeakTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            if (list.size > 0) {
                val data = list[position]
                // INVISIBLE keeps the unused side's space.
                itemView.vLeftText.visibility = if (!data.isSpeak) View.VISIBLE else View.INVISIBLE
                itemView.vRightText.visibility = if (data.isSpeak) View.VISIBLE else View.INVISIBLE
                itemView.vCenterText.visibility = View.GONE
                if (data.isSpeak) {
                    itemView.vRightText.text = data.content
                } else {
                    itemView.vLeftText.text = data.content
                }
            } else {
                // Recycled rows may still show side texts, so both are hidden.
                itemView.vLeftText.visibility = View.GONE
                itemView.vRightText.visibility = View.GONE
                itemView.vCenterText.visibility = View.VISIBLE
                itemView.vCenterText.text = noSpeakList[position]
            }
        }
    }
}
