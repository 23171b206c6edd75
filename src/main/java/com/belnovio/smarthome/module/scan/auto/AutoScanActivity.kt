/*
 * Runs a device-pairing screen: it loads the known local devices, requests that devices be allowed
 * to join the network, and shows each newly reported MAC in a four-column grid. Tapping a cell, or
 * a command-state event carrying a MAC, looks up local entries with that MAC and opens
 * DevModifyActivity for them, one at a time. Destroying the screen requests that joining stop.
 * Because allDevice is filled asynchronously, notifications that arrive before it loads are not
 * checked against known devices.
 */
package com.belnovio.smarthome.module.scan.auto

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.device.NewMacResult
import com.belnovio.smarthome.module.set.system.devmanager.DevModifyActivity
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class AutoScanActivity : BaseActivity() {

    /**
     * Starts empty and is refilled from macList by refreshList, so a clicked position indexes
     * straight into macList and the two must stay in step.
     */
    private val macAdapter = MacAdapter(ArrayList())

    /**
     * Holds new-device results in arrival order; the contains check relies on NewMacResult
     * equality to skip repeats.
     */
    val macList = ArrayList<NewMacResult>()
    /**
     * Empty until the load started in onCreate finishes, and replaced whole when it does.
     */
    private var allDevice: ArrayList<LocalDevInfo> = ArrayList()
    /**
     * Set and cleared only in startActivityForResult.
     */
    private var isOpenActivity = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_auto)

        // This load is asynchronous, so initialize and its notification subscriptions can start
        // before allDevice is filled.
        DevListApi.getOriginalLocalDevList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    allDevice = it
                }
        initialize()
    }

    private fun initialize() {
        Glide.with(this@AutoScanActivity)
                .load(R.drawable.scan)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(findViewById<ImageView>(R.id.vScanGif))
        findViewById<RecyclerView>(R.id.vNewDev).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = macAdapter
        }

        findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            finish()
        }

        // Each tap reloads the local list instead of using allDevice; for example, tapping
        // position 2 whose MAC is X opens every local entry with MAC X, and nothing if there is
        // none.
        macAdapter.click().subscribe { position ->
            DevListApi.getOriginalLocalDevList()
                    .map {
                        val result = macList[position]
                        val list = ArrayList<LocalDevInfo>()
                        list.addAll(it.filter { it.devListBean.mac == result.mac })
                        list
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (it.isNotEmpty()) {
                            // Opens at position 0 of the matched list, with the delete option
                            // hidden.
                            startActivityForResult(it, 0, true)
                        }
                    }
        }
        initData()
    }

    private fun initData() {
        DevListApi.intoNet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ToastUtils.showLongToast("允许入网请求成功")
                }

        // Tied to the activity lifecycle so notifications stop after destruction; error results
        // are dropped before reaching the handler.
        DevListApi.addNewDevNotify()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .filter { !it.hasError() }
                .subscribe {
                    val data = it.data
                    // only list devices that are neither shown yet nor already known locally
                    if (data != null && !macList.contains(data)) {
                        // With no known devices loaded yet, any unseen result is listed without
                        // the local check.
                        if (allDevice.size > 0) {
                            val find = allDevice.find { _dev ->
                                data.mac == _dev.devListBean.mac
                            }
                            if (find == null) {
                                macList.add(data)
                            }
                        } else {
                            macList.add(data)
                        }
                        // The whole macList is handed over again after each fresh notification,
                        // even one that matched a known device.
                        macAdapter.refreshList(macList)
                    }
                }

        DevStateResApi.getCmdState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    // A result carrying an error is ignored.
                    if (it.e != null) {
                        return@subscribe
                    }
                    val cmdResult = it.data
                    if (cmdResult != null) {
                        DevListApi.getOriginalLocalDevList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // An empty MAC or an empty device list opens nothing; every
                                    // matching entry goes through startActivity, which reloads the
                                    // list again, and the open flag lets only the first one
                                    // through.
                                    if (it.size > 0 && !TextUtils.isEmpty(cmdResult.mac)) {
                                        it.filter {
                                            cmdResult.mac == it.devListBean.mac
                                        }.forEach {
                                            startActivity(it, null)
                                        }
                                    }
                                }
                    }
                }

    }

    override fun onDestroy() {
        // The stop request is issued before super.onDestroy, and its toast appears only once the
        // request completes.
        DevListApi.stopIntoNet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ToastUtils.showLongToast("停止入网")
                }
        super.onDestroy()
    }

    /**
     * Collects local entries whose MAC matches either argument; a null argument adds nothing, and
     * if both share a MAC the same entries are added twice.
     */
    private fun startActivity(localDevInfo: LocalDevInfo?, newMacResult: NewMacResult?) {
        DevListApi.getOriginalLocalDevList().map { _devList ->
            ArrayList<LocalDevInfo>().apply {
                if (localDevInfo != null)
                    addAll(_devList.filter { _dev -> _dev.devListBean.mac == localDevInfo.devListBean.mac })
                if (newMacResult != null)
                    addAll(_devList.filter { _dev -> _dev.devListBean.mac == newMacResult.mac })
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.isNotEmpty()) {
                        startActivityForResult(it, 0, true)
                    }
                }
    }

     //启动DevModifyActivity
    private fun startActivityForResult(localDevInfo: ArrayList<LocalDevInfo>, devPosition: Int, hideDelete: Boolean) {
        // Guards against opening DevModifyActivity twice, since a click and a command-state event
        // can both ask for it. Any result, saved or backed out of, clears the flag.
        if (!isOpenActivity) {
            isOpenActivity = true
            DevModifyActivity.start(
                    this@AutoScanActivity, localDevInfo, devPosition, hideDelete
            ).subscribe {
                // Cleared when DevModifyActivity.start emits, which allows the next request to
                // open the screen.
                isOpenActivity = false
            }
        }
    }

}
