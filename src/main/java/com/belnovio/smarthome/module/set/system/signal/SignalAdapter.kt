/*
 * Binds a list of DevSignalInfo entries to RecyclerView rows. Each row shows an icon, a name, a
 * signal-strength image and, when one is found, a power-level image. Each holder reads its item by
 * position from the adapter's shared list, so refreshList must swap that list before rows rebind.
 * The power level is looked up on an io thread by an RxJava Observable. It first checks the
 * sub-devices' own cmd maps and falls back to UserHomeCache.localDevList through getPowerLevel,
 * and the results are applied on the main thread. Tapping a row that has sub-devices opens a
 * DevSignalDialog built on first tap.
 */
package com.belnovio.smarthome.module.set.system.signal

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevSignalInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SignalAdapter(var list: List<DevSignalInfo>) : RecyclerView.Adapter<SignalAdapter.DevSignalViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignalAdapter.DevSignalViewHolder {
        return DevSignalViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_signal_dev_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Swaps the backing list and redraws every visible row, since notifyDataSetChanged carries no
     * per-item change information.
     */
    fun refreshList(list: List<DevSignalInfo>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SignalAdapter.DevSignalViewHolder, position: Int) {
        holder.setLayout(position)
    }

    inner class DevSignalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the row's current power-level lookup; it is disposed at the start of each bind so
         * a recycled row does not get a value meant for its previous item.
         */
        private var powerDisposable: Disposable? = null

        fun setLayout(position: Int) {
            powerDisposable?.dispose()
            powerDisposable = null
            val devSignal = list[position]
            devSignal.mac_pic?.let {
                Glide.with(itemView.context).load(DevListApi.getDevIconUrl(it)).into(itemView.findViewById<ImageView>(R.id.vIcon))
            }
            itemView.findViewById<TextView>(R.id.vName).text = devSignal.wuli_name
            setSignalImg(devSignal.signal)
            // Clears any listener left from a previous item, so rows whose devList is null stay
            // unclickable.
            itemView.setOnClickListener(null)

            devSignal.devList?.let {

                // Lazy, so the dialog is only built when the row is first tapped after this bind.
                val devSignalDialog by lazy {
                    DevSignalDialog(itemView.context, it)
                }
                itemView.setOnClickListener {
                    devSignalDialog.dialog.show()
                }

                // Emits a level of 0 or more, or -1 to hide the icon. devList is scanned in order,
                // and the first entry whose cmd holds a non-null power_level is emitted and ends
                // the scan. An entry without that key defers to the cache lookup when the cache is
                // non-empty; otherwise it emits -1 and the scan goes on. Several values can
                // therefore arrive, and the last one wins. Example: entries [no key,
                // power_level=3] with an empty cache emit -1 then 3, so the level-3 icon shows.
                powerDisposable = Observable.create<Int> { emitter ->
                    if (devSignal.devList!!.isNotEmpty()) {
                        for (i in 0 until devSignal.devList!!.size) {
                            Log.e("-cmd------>", devSignal.devList!![i].cmd.toString())
                            if (devSignal.devList!![i].cmd!!.containsKey("power_level")) {
                                if (devSignal.devList!![i].cmd?.get("power_level") != null) {
                                    emitter.onNext(devSignal.devList!![i].cmd?.get("power_level").toString().toInt())
                                    break
                                }
                            } else {
                                Log.e("-localDevList------>", UserHomeCache.localDevList.toString())
                                if (UserHomeCache.localDevList != null && UserHomeCache.localDevList?.isNotEmpty()!!) {
                                    getPowerLevel(itemView.findViewById(R.id.vPower), devSignal, emitter)
                                    continue

                                }
                                emitter.onNext(-1)
                            }
                        }
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Negative values hide the icon; values 0 to 5 pick a drawable in
                    // setPowerLevel, and higher values show the view with whatever image it
                    // already had.
                    if (it >= 0) {
                        itemView.findViewById<ImageView>(R.id.vPower).visibility = View.VISIBLE
                        setPowerLevel(it)
                    } else {
                        itemView.findViewById<ImageView>(R.id.vPower).visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Walks the cached devices. A dev_id match with a non-null power_level emits that value
         * and stops. A match whose key holds null skips to the next device, and every other device
         * emits -1. Example: cache [A, B, target with level 2] emits -1, -1, 2.
         */
        fun getPowerLevel(vPower: View, devSignal: DevSignalInfo, emitter: ObservableEmitter<Int>) {

            for (i in 0 until UserHomeCache.localDevList!!.size) {

                if (UserHomeCache.localDevList!![i].devListBean.dev_id == devSignal.dev_id) {
                    if (UserHomeCache.localDevList!![i].cmd!!.containsKey("power_level")) {

                        val powerLevel = UserHomeCache.localDevList!![i].cmd?.get("power_level")
                        if (powerLevel != null) {
                            emitter.onNext(powerLevel.toString().toInt())
                            break
                        }
                        continue
                    }
                }
                emitter.onNext(-1)
            }

        }

        private fun setSignalImg(sign: String?) {
            //判断sign不为空，并且长度为4
            if (!sign.isNullOrEmpty() && sign.length == 4) {
                itemView.findViewById<ImageView>(R.id.vSignal).visibility = View.VISIBLE
                // Averages the two hex byte pairs of the four-character string, giving 0 to 255.
                // Example: "A0C8" gives (160 + 200) / 2 = 180, which selects the level-four
                // drawable.
                val signal: Int = ((sign.substring(0, 2).toInt(16) + sign.substring(2, 4).toInt(16)) / 2)
                // Buckets are 50 wide, from 0–50 for the first level up to above 200 for the
                // fifth.
                if (signal in 0..50) {
                    itemView.findViewById<ImageView>(R.id.vSignal).setImageResource(R.drawable.signal_stubborn_first_level)
                } else if (signal in 51..100) {
                    itemView.findViewById<ImageView>(R.id.vSignal).setImageResource(R.drawable.signal_stubborn_secondary)
                } else if (signal in 101..150) {
                    itemView.findViewById<ImageView>(R.id.vSignal).setImageResource(R.drawable.signal_stubborn_third_level)
                } else if (signal in 151..200) {
                    itemView.findViewById<ImageView>(R.id.vSignal).setImageResource(R.drawable.signal_stubborn_level_four)
                } else if (signal > 200) {
                    itemView.findViewById<ImageView>(R.id.vSignal).setImageResource(R.drawable.signal_stubborn_five_levels)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.vSignal).visibility = View.GONE
            }
        }

        fun setPowerLevel(power: Int) {
            // Only 0 to 5 have drawables; any other value leaves the previous image in place.
            when (power) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.icon_power_0)
                }
                1 -> {
                    itemView.findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.icon_power_1)
                }
                2 -> {
                    itemView.findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.icon_power_2)
                }
                3 -> {
                    itemView.findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.icon_power_3)
                }
                4 -> {
                    itemView.findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.icon_power_4)
                }
                5 -> {
                    itemView.findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.icon_power_5)
                }
            }
        }
    }
}
