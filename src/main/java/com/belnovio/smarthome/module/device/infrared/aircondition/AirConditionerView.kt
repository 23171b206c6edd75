/*
 * A RelativeLayout that shows an air conditioner's mode list, temperature and power button, and
 * sends commands built by AirConditionMode through DeviceCmdApi. setLayout must run before any
 * click, since every handler dereferences device with !!. While attached, the view listens to
 * DevStateResApi state pushes; for a matching dev_id it stores the new state string in device.cmd
 * and redraws through setLayout. Mode, temperature and open state are all parsed from device.cmd,
 * so these fields follow the last state received.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.AirConditionMode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.view_device_air_conditioner.view.*

class AirConditionerView(context: Context) : RelativeLayout(context) {
    // Set only by setLayout from device.cmd; temperature clicks read it but never change it.
    var currentTemp: Int = 0
    var currentOpenState: Boolean = false
    var device: LocalDevInfo? = null
    private var stateDisposable: Disposable? = null

    private val airModeEnumList by lazy {
        AirConditionEnum.values()
    }

    private val airModeList by lazy {
        val list = arrayListOf<AirMode>()
        // mapTo returns the list it filled, so this is an ArrayList with one AirMode per enum
        // value, in enum order.
        airModeEnumList.mapTo(list) { it.getAirMode() }
    }

    private val airModeAdapter by lazy {
        AirExpandAdapter(airModeList)
    }

    init {
        inflateLayout(this, R.layout.view_device_air_conditioner)
        vAirList.adapter = airModeAdapter
        vAirList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        // Change and move animations of the mode list each last 1000 ms.
        vAirList.itemAnimator!!.changeDuration = 1000
        vAirList.itemAnimator!!.moveDuration = 1000

        // A mode click sends command code "02" with the clicked mode value; the view does not
        // redraw here, and the reordered list appears only when a state push reaches setLayout.
        airModeAdapter.getModeClickObservable().subscribe {
            val mode = AirConditionMode(device!!)
            mode.modeValue = it
            DeviceCmdApi.cmdAirCondition(device!!.devListBean.mac,
                    device!!.devListBean.lid,
                    device!!.devListBean.dev_id,
                    device!!.devListBean.dev_type,
                    mode.getCmdStr("02"))
        }

        val tempClickListener = View.OnClickListener {
            var temp = currentTemp
            // Up sends "06" with one degree more unless already at 30, down sends "07" with one
            // less unless already at 16. For example, at 29 an up click sends 30, and at 30 it
            // returns without sending.
            val cmd = when {
                it.id == R.id.vBigTemp -> {
                    if (currentTemp >= 30) return@OnClickListener
                    temp += 1
                    "06"
                }
                it.id == R.id.vSmallTemp -> {
                    if (currentTemp <= 16) return@OnClickListener
                    temp -= 1
                    "07"
                }
                else -> "06"
            }
            val mode = AirConditionMode(device!!)
            mode.tempValue = temp
            DeviceCmdApi.cmdAirCondition(device!!.devListBean.mac,
                    device!!.devListBean.lid,
                    device!!.devListBean.dev_id,
                    device!!.devListBean.dev_type,
                    mode.getCmdStr(cmd))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Only the labels move to temp, so a second click before a state push
                        // starts again from the old currentTemp.
                        setTempTextData(temp)
                    }
        }

        vSmallTemp.setOnClickListener(tempClickListener)
        vBigTemp.setOnClickListener(tempClickListener)

        vOpen.setOnClickListener {
            val mode = AirConditionMode(device!!)
            // Toggles against the last parsed state and sends code "01".
            mode.isOpen = !currentOpenState
            DeviceCmdApi.cmdAirCondition(device!!.devListBean.mac,
                    device!!.devListBean.lid,
                    device!!.devListBean.dev_id,
                    device!!.devListBean.dev_type,
                    mode.getCmdStr("01"))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateDisposable = DevStateResApi.getCmdState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Errors, empty data and pushes for other dev_ids are dropped.
                    if(it.e != null) return@subscribe
                    val data = it.data ?: return@subscribe
                    if(data.dev_id == device!!.devListBean.dev_id) {
                        device!!.cmd = data.state
                        setLayout(device!!)
                    }
                }
    }

    override fun onDetachedFromWindow() {
        // Disposed before super, so no pushes arrive while detached; attaching again subscribes
        // anew.
        stateDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    fun setLayout(device: LocalDevInfo) {
        // Stored first because the click handlers and the state listener read this field.
        this.device = device
        setModeListData(device)
        currentTemp = AirConditionMode.getTempValue(device.cmd)
        setTempTextData(currentTemp)
        setOpenState(device)
    }

    // Puts the currently active mode at the front of the list
    private fun setModeListData(device: LocalDevInfo) {
        val modeValue = AirConditionMode.getModeValue(device.cmd)
        var selectedMode: AirMode? = null
        // With modes [A, B, C] and B active, filter yields [A, C] and records B, which is then
        // inserted to give [B, A, C]. If no mode matches, the list keeps its original order.
        val list = airModeList.filter {
            if (it.mode == modeValue) selectedMode = it
            it.mode != modeValue
        } as ArrayList<AirMode>

        selectedMode?.let { list.add(0, it) }

        airModeAdapter.refreshList(list)
    }

    internal fun setTempTextData(currentTemp: Int) {
        vTempText.text = "${currentTemp}℃"
        when {
            // At 16 the lower label is blank and the upper shows 17℃; at 30 the upper is blank and
            // the lower shows 29℃.
            17 <= currentTemp && 29 >= currentTemp -> {
                vSmallTemp.text = "${currentTemp - 1}℃"
                vBigTemp.text = "${currentTemp + 1}℃"
            }
            currentTemp <= 16 -> {
                vSmallTemp.text = ""
                vBigTemp.text = "${currentTemp + 1}℃"
            }
            currentTemp >= 30 -> {
                vBigTemp.text = ""
                vSmallTemp.text = "${currentTemp - 1}℃"
            }
        }
    }

    private fun setOpenState(device: LocalDevInfo) {
        // Only stored here; the power button reads it on its next click.
        currentOpenState = AirConditionMode.getOpenState(device.cmd)
    }
}
