/*
 * Shows the timers fetched from TimingApi and lets the user add, edit, toggle and delete them.
 * onCreate wires the RecyclerView and subscribes to the adapter's three position observables.
 * Every onResume reloads the list, so changes made in TimingModifyActivity appear on return. The
 * activity keeps timingList as a mirror of the adapter rows and resolves each emitted position
 * against it.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.timing.TimingResult
import com.belnovio.smarthome.socketapi.timing.TimingApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TimingManagerActivity : BaseActivity() {

    /**
     * timingList holds the same rows as the adapter, so emitted positions can be mapped back to
     * TimingResult objects.
     */
    private val timingAdapter = TimingAdapter(arrayListOf())
    private val timingList = arrayListOf<TimingResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timing_manager)
        initialize()
    }

    /**
     * Reloading here picks up timers added or edited in TimingModifyActivity.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initialize(){
        findViewById<RecyclerView>(R.id.vList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = timingAdapter
            // The adapter keeps only the latest emitter per listener, so these subscriptions are
            // made once in onCreate; subscribing again would replace them.
            timingAdapter.itemClickListener().subscribe { position ->//修改
                TimingModifyActivity.start(this@TimingManagerActivity,timingList[position])
            }
            timingAdapter.deleteClickListener().subscribe {position ->//删除
                ConfirmDialog(this@TimingManagerActivity,""){
                    // This runs inside the ConfirmDialog callback, so the position is looked up
                    // only after the user confirms.
                    val timingResult = timingList[position]
                    timingResult.apply {
                        TimingApi.delete(timer_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                            // The local removal and list refresh happen only after the delete call
                            // emits.
                            timingList.removeAt(position)
                            timingAdapter.refreshList(timingList)
                        }
                    }
                }.apply {
                    vTitle.text = getString(R.string.whether_delete_timer)
                    dialog.show()
                }
            }
            timingAdapter.enableClickListener().subscribe {position ->//开关
                val timingResult = timingList[position]
                timingResult.apply {
                    val oldEnable = is_enable
                    // The value is flipped before the request so the edit sends the new state; for
                    // example, "1" becomes "0". oldEnable keeps the prior value for rollback.
                    is_enable = if (is_enable.toInt() == 1) "0" else "1"
                    TimingApi.edit(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        // Rebinding the row redraws the checkbox and icon from is_enable. On
                        // failure, the restored value makes the row show its previous state again.
                        timingAdapter.notifyItemChanged(position)
                    }, {
                        is_enable = oldEnable
                        timingAdapter.notifyItemChanged(position)
                    })
                }
            }
        }
        findViewById<ImageView>(R.id.vAdd).setOnClickListener {//添加
            TimingModifyActivity.start(this@TimingManagerActivity,null)
        }
    }

    private fun initData(){
        // The empty error handler leaves the current rows unchanged when the fetch fails.
        TimingApi.getList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            timingList.clear()
            timingList.addAll(it)
            timingAdapter.refreshList(it)
        }, {})
    }
}
