/*
 * Displays a list of songs in a RecyclerView, where each row can be swiped left to reveal a delete
 * button. Row and delete taps are passed out as positions through two Rx observables, which work
 * by storing the emitter of their latest subscriber. Clicks are dropped until someone subscribes
 * to the matching observable. updateAdapter moves the playing highlight to another song and
 * redraws only the affected rows.
 */
package com.belnovio.smarthome.module.device.music

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.music.SongBean

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_music_item.view.*

class MusicAdapter(list: ArrayList<SongBean>) : RefreshAdapter<SongBean>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    // Each stays null until its observable is subscribed; a later subscription replaces the
    // earlier emitter.
    var itemClickObservableEmitter: ObservableEmitter<Int>? = null
    var deleteClickObservableEmitter: ObservableEmitter<Int>? = null

    fun clickListener(): Observable<Int> {
        // The create block runs on subscribe, which is when the emitter is captured.
        return Observable.create {
            itemClickObservableEmitter = it
        }
    }

    fun deleteListener(): Observable<Int> {
        return Observable.create {
            deleteClickObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
        MusicViewHolder(
            LayoutInflater.from(parent?.context).inflate(R.layout.adapter_music_item, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MusicViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    inner class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            val vSwipe = itemView.findViewById<SwipeLayout>(R.id.vSwipe)
            // PullOut mode with a right drag edge slides vBottomLayout in from the right; init
            // runs once per holder, not on every rebind.
            vSwipe.showMode = SwipeLayout.ShowMode.PullOut
            vSwipe.addDrag(SwipeLayout.DragEdge.Right, vSwipe.findViewById<LinearLayout>(R.id.vBottomLayout))
        }

        fun setLayout(position: Int) {
            val bean: SongBean = list!![position]
            itemView.vSongName.text = bean.songName
            // Null or empty singer hides the view; the else branch restores VISIBLE because a
            // recycled holder may still be GONE.
            if (TextUtils.isEmpty(bean.singer)) {
                itemView.vSonger.visibility = View.GONE
            } else {
                itemView.vSonger.visibility = View.VISIBLE
                itemView.vSonger.text = bean.singer
            }
            itemView.vTime.text = bean.time
            // Both branches set all three colors so a recycled row never keeps an old highlight.
            if (bean.isPlay) {
                itemView.vSongName.setTextColor(ActivityCompat.getColor(itemView.context, R.color.primary))
                itemView.vSonger.setTextColor(ActivityCompat.getColor(itemView.context, R.color.primary))
                itemView.vTime.setTextColor(ActivityCompat.getColor(itemView.context, R.color.primary))
            } else {
                itemView.vSongName.setTextColor(ActivityCompat.getColor(itemView.context, R.color.textTitle))
                itemView.vSonger.setTextColor(ActivityCompat.getColor(itemView.context, R.color.song_songer_color))
                itemView.vTime.setTextColor(ActivityCompat.getColor(itemView.context, R.color.text))
            }
            itemView.layoutContent.setOnClickListener {
                // Emits the position captured at bind time.
                itemClickObservableEmitter?.onNext(position)
            }
            itemView.vDelete.setOnClickListener {
                deleteClickObservableEmitter?.onNext(position)
            }
        }

    }

    // Marks the song with currentMusicId as playing, refreshes the old and new rows and scrolls to the new one.
    fun updateAdapter(recyclerView: RecyclerView, currentMusicId: String) {
        // Both indexes default to 0: with no match, row 0 is refreshed and scrolled to. If song 2
        // was playing and song 0 matches, rows 2 and 0 are refreshed.
        var beforeIndex = 0
        var newIndex = 0
        for (i in 0 until list!!.size) {
            val bean = list!![i]
            if (currentMusicId == bean.id) {
                bean.isPlay = true
                newIndex = i
            } else {
                if (bean.isPlay) {
                    beforeIndex = i
                }
                bean.isPlay = false
            }
        }
        notifyItemChanged(beforeIndex)
        notifyItemChanged(newIndex)
        recyclerView.scrollToPosition(newIndex)
    }

}
