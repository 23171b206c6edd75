/*
 * Binds music devices into grid cells, each showing an icon, a name and a check mark on the cell
 * whose dev_id matches devId. Taps and long presses come out as Observables. Each listener method
 * returns an Observable whose subscription stores its emitter in a field. The item handlers push
 * into those fields with `!!`, so the Observable must be subscribed before any cell is touched.
 * Subscribing again replaces the stored emitter.
 */
package com.belnovio.smarthome.module.device.music

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

import kotlinx.android.synthetic.main.adapter_switch_music_item.view.*

class SwitchMusicAdapter(list: ArrayList<LocalDevInfo>) :
    RefreshAdapter<LocalDevInfo>(list) {

    // Set only when chooseMusicListener's Observable is subscribed, and null before that.
    var musicObservableEmitter: ObservableEmitter<LocalDevInfo>? = null
    // Set only when longClickListener's Observable is subscribed. Long presses go through it.
    var musicLongClickObservableEmitter: ObservableEmitter<LocalDevInfo>? = null
    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    var devId: String? = null

    fun chooseMusicListener(): Observable<LocalDevInfo> {
        return Observable.create {
            musicObservableEmitter = it
        }
    }

    fun longClickListener(): Observable<LocalDevInfo> {
        return Observable.create {
            musicLongClickObservableEmitter = it
        }
    }

    // Set once from the activity before the first bind. A null or empty value leaves every check
    // mark hidden.
    fun setDeviceId(id: String) {
        devId = id;
    }

    // This override is empty, so the empty-state view gets no extra setup here.
    override fun setMyEmptyLayout(itemView: View) {
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return SwitchMusicHolderView(
            LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_switch_music_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SwitchMusicHolderView) {
            holder.setLayout(position)
        }
    }

    inner class SwitchMusicHolderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            // Reads the base adapter's list, which refreshList replaces for each room.
            val musicInfo = list!![position]
            itemView.apply {
                // Both conditions must hold. Example: devId "x" and dev_id "x" show the check
                // mark, while an empty devId never does.
                if (TextUtils.isEmpty(devId).not() && devId == musicInfo.devListBean.dev_id) {
                    musicCheck.visibility = View.VISIBLE
                } else {
                    musicCheck.visibility = View.GONE
                }

                // The image path is built from the device's pic value plus an "_on.png" suffix.
                Glide.with(itemView.context)
                    .load("http://images.example/file/img/dev_pic/" + musicInfo.devListBean.pic + "_on.png")
                    .into(vIcon)
                vTitle.text = musicInfo.devListBean.dev_name
                setOnClickListener {
                    // Shows the check at once on the tapped cell before the emitter tells the
                    // activity.
                    musicCheck.visibility = View.VISIBLE
                    musicObservableEmitter!!.onNext(musicInfo)
                }
                setOnLongClickListener {
                    musicLongClickObservableEmitter!!.onNext(musicInfo)
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
        }
    }
}
