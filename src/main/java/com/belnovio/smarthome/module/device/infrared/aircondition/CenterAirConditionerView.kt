/*
 * A custom layout that shows a central air conditioner and sends mode, temperature and power
 * commands through DeviceCmdApi, each built from the fields of the device's devListBean and the
 * current CenterAirConditionMode. The constructor wires the horizontal mode list, the temperature
 * and power click handlers, and a subscription to device state pushes. A push for this device's
 * dev_id writes the new state into device.cmd and calls setLayout, which rebuilds airMode and
 * refreshes the mode list, temperature labels and open state. The handlers dereference device and
 * airMode with !!, so setLayout must run before any click or matching push.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.CenterAirConditionMode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 中央空调的设备布局
 */
class CenterAirConditionerView : RelativeLayout {
    private val airModeEnumList by lazy {
        AirConditionEnum.values()
    }
    private val airModeList by lazy {
        // One AirMode per enum value, kept in enum order; setModeListData reorders a filtered copy
        // and never changes this list.
        airModeEnumList.mapTo(ArrayList<AirMode>(airModeEnumList.size)) { it.getAirMode() }
    }
    private val airModeAdapter by lazy {
        AirExpandAdapter(airModeList)
    }
    var device: LocalDevInfo? = null
    var airMode: CenterAirConditionMode? = null
    var currentTemp = 0
    var currentOpenState = false

    constructor(context: Context) : super(context) {
        inflateLayout(R.layout.view_device_air_conditioner)
        val airList: RecyclerView = findViewById(R.id.vAirList)
        airList.adapter = airModeAdapter
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        airList.layoutManager = linearLayoutManager
        airList.itemAnimator!!.changeDuration = 1000
        airList.itemAnimator!!.moveDuration = 1000
        // The chosen mode is stored on airMode first, because the command is then built from that
        // stored modeValue.
        airModeAdapter.getModeClickObservable().subscribe { mode ->
            airMode!!.modeValue = mode

            // 空调模式切换
            DeviceCmdApi.cmdAirCondition(
                    device!!.devListBean.mac,
                    device!!.devListBean.lid,
                    device!!.devListBean.dev_id,
                    device!!.devListBean.dev_type,
                    airMode!!.getModeCmd(airMode!!.modeValue))
        }
        val onClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // temp starts at currentTemp, so a click from any other view sends the unchanged
                // value; the accepted range is 16 to 30, e.g. at 30 the increase button returns
                // without sending, and at 20 it sends 21.
                var temp = currentTemp
                when (view?.id) {
                    R.id.vBigTemp -> {
                        if (currentTemp >= 30) return
                        temp = currentTemp + 1
                    }
                    R.id.vSmallTemp -> {
                        if (currentTemp <= 16) return
                        temp = currentTemp - 1
                    }
                }
                // currentTemp is not changed here; it only changes in setLayout after a state
                // push, so two quick increases from 20 both send 21.
                airMode!!.setTempValue = temp

                // 空调温度切换
                DeviceCmdApi.cmdAirCondition(
                        device!!.devListBean.mac,
                        device!!.devListBean.lid,
                        device!!.devListBean.dev_id,
                        device!!.devListBean.dev_type,
                        airMode!!.getSetTempCmd(temp))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The labels change only when the command emits, and they are updated
                            // on the main thread.
                            setTempTextData(temp)
                        }
            }
        }
        findViewById<View>(R.id.vSmallTemp).setOnClickListener(onClickListener)
        findViewById<View>(R.id.vBigTemp).setOnClickListener(onClickListener)

        findViewById<ImageView>(R.id.vOpen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The new power state is the opposite of currentOpenState, which likewise only
                // changes when setLayout runs.
                airMode!!.isOpen = !currentOpenState
                // 空调开关切换
                DeviceCmdApi.cmdAirCondition(
                        device!!.devListBean.mac,
                        device!!.devListBean.lid,
                        device!!.devListBean.dev_id,
                        device!!.devListBean.dev_type,
                        airMode!!.getOpenCmd(airMode!!.isOpen))
            }
        })

        // A result is applied only when its e field is null and its data carries this view's
        // dev_id; pushes for other devices are ignored.
        DevStateResApi.getCmdState().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { rs ->
                    rs.e ?: run {
                        rs.data?.takeIf { it.dev_id == device!!.devListBean.dev_id }?.let {
                            device!!.cmd = it.state
                            setLayout(device!!)
                        }
                    }
                }
    }

    /**
     * Each call replaces airMode with a new CenterAirConditionMode built from the device, so
     * values set by earlier clicks are discarded in favour of the device's state.
     */
    fun setLayout(device: LocalDevInfo) {
        this.device = device
        airMode = CenterAirConditionMode(device)
        setModeListData()
        currentTemp = airMode!!.setTempValue
        setTempTextData(currentTemp)
        setOpenState()
    }

    private fun setModeListData() {
        // The selected mode is moved to the front of the list; if no mode matches modeValue, every
        // mode is shown in enum order with none placed first.
        val selData: AirMode? = airModeList.lastOrNull { it.mode == airMode!!.modeValue }
        val itemList = airModeList.filterTo(ArrayList<AirMode>()) {
            it.mode != airMode!!.modeValue
        }
        selData?.let {
            itemList.add(0, it)
        }
        airModeAdapter.refreshList(itemList)
    }

    private fun setTempTextData(currentTemp: Int) {
        findViewById<TextView>(R.id.vTempText).text = "${currentTemp}℃"
        // Neighbour labels: at 16 the lower label is blank and the upper shows 17℃, at 30 the
        // upper is blank and the lower shows 29℃, and from 17 to 29 both show the value one step
        // away.
        if (17 > currentTemp || 29 < currentTemp) {
            if (currentTemp <= 16) {
                findViewById<TextView>(R.id.vSmallTemp).text = ""
                findViewById<TextView>(R.id.vBigTemp).text = "${currentTemp + 1}℃"
            } else if (currentTemp >= 30) {
                findViewById<TextView>(R.id.vBigTemp).text = ""
                findViewById<TextView>(R.id.vSmallTemp).text = "${currentTemp - 1}℃"
            }
        } else {
            findViewById<TextView>(R.id.vSmallTemp).text = "${currentTemp - 1}℃"
            findViewById<TextView>(R.id.vBigTemp).text = "${currentTemp + 1}℃"
        }
    }

    private fun setOpenState() {
        currentOpenState = airMode!!.isOpen
    }

}
