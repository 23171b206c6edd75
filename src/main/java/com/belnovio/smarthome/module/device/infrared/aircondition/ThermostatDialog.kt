/*
 * Shows a bottom sheet built with DialogPlus for setting a thermostat's mode, temperature, fan
 * volume and power. All of these settings live in one ThermostatMode created from the device. Each
 * control writes its field into that ThermostatMode, asks it for the full command string and
 * redraws its own part of the UI. Unless setChooseUI has been called, the control then builds a
 * thermostat command call through DeviceCmdApi. In choose mode the controls only edit locally, and
 * Commit passes the final command string to onKeyNumClickListener. A subscription to
 * DevStateResApi reloads the ThermostatMode and every view whenever a state result for this
 * device's dev_id arrives.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.VerticalImgTextView
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.ThermostatMode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class ThermostatDialog(context: Context, var device: LocalDevInfo) {
    /**
     * Created on first access, which happens during construction because the view lookups below go
     * through holder and so through this dialog.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context).setContentHolder(ViewHolder(R.layout.dialog_device_thermostat_condition)).setGravity(Gravity.BOTTOM).setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT).setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setContentBackgroundResource(R.color.transparent).create()

    }
    private val holder: View by lazy { dialog.holderView }
    private val vCool: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vCool) }
    private val vAuto: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vAuto) }
    private val vHeat: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vHeat) }
    private val vDRY: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vDRY) }
    private val vSupply: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vSupply) }

    private val vShutdown: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vShutdown) }

    private val vVolume: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vAirVolume) }
    private val vVolumeNum: CenterAirVolumeAdjustView by lazy { holder.findViewById<CenterAirVolumeAdjustView>(R.id.vVolumeNum) }

    private val vTopBottom: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vTopBottom) }
    private val vLeftRight: AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vLeftRight) }
    /**
     * Filled eagerly in declaration order, so building this list already creates the dialog and
     * looks up these seven views. vShutdown and vVolume are not in it because they are not part of
     * the one-of-seven selection that initMode marks.
     */
    private val modeList: ArrayList<AirConditionModeView> = arrayListOf(vCool, vAuto, vHeat, vDRY, vSupply, vTopBottom, vLeftRight)
    private val vTempNum: TextView by lazy { holder.findViewById<TextView>(R.id.vTempNum) }
    private val vAddTemp: ImageView by lazy { holder.findViewById<ImageView>(R.id.vAddTemp) }
    private val vSubTemp: ImageView by lazy { holder.findViewById<ImageView>(R.id.vSubTemp) }
    private val vCommit: TextView by lazy { holder.findViewById<TextView>(R.id.vCommit) }
    private val vCancel: TextView by lazy { holder.findViewById<TextView>(R.id.vCancel) }
    /**
     * Created once from the device passed to the constructor, and then shared by every control and
     * by the state subscription.
     */
    private val airMode: ThermostatMode by lazy { ThermostatMode(device) }
    /**
     * When true, controls only change the local ThermostatMode and do not build a command right
     * away. setChooseUI sets it.
     */
    var isChooseKey = false
    private val layoutCommit: LinearLayout by lazy { holder.findViewById<LinearLayout>(R.id.layoutCommit) }
    var onKeyNumClickListener: OnKeyNumClickListener? = null

    init {
        initData()
        clickMode()
        tempClick()
        vTopBottom.setTextString(R.string.device_air_floor_heating)
        vLeftRight.setTextString(R.string.device_air_floor_heat_and_heat)
        // Commit hands the listener one command string covering all current settings, then closes
        // the sheet.
        vCommit.setOnClickListener {
            onKeyNumClickListener?.onClick(airMode.getCmdStr(), null)
            dialog.dismiss()
        }
        vCancel.setOnClickListener {
            dialog.dismiss()
        }
        // isOpen is toggled first so the command string and the icon both show the new state. For
        // example, if the device was off, one tap gives a command with isOpen true and the
        // switch-on icon.
        vShutdown.setOnClickListener {
            airMode.isOpen = !airMode.isOpen
            val cmdStr = airMode.getCmdStr()
            initOpenState()

            if (!isChooseKey)
                cmdAirCondition(cmdStr)
        }
        vVolume.setOnClickListener {
            // The next volume is read before the view advances, so the command carries the level
            // the view is about to show.
            airMode.setVolumeValue = vVolumeNum.getNextVolume()
            val cmdStr = airMode.getCmdStr()
            vVolumeNum.switchNextVolume()
            if (!isChooseKey)
                cmdAirCondition(cmdStr)
        }
        // Results are handled on the main thread because the handler redraws views.
        DevStateResApi.getCmdState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<IPair<DeviceCmdResult>> {
                            // Error results are dropped and the UI stays as it is.
                            if (it.e != null) {
                                return@Consumer
                            }
                            val data = it.data
                            // Only results for this dialog's own dev_id count. The raw state is
                            // stored on device.cmd and reparsed, so airMode and the views match
                            // what the device reported.
                            if (data !=null &&data.dev_id == device.devListBean.dev_id) {
                                device.cmd = data.state
                                airMode.initData(device.cmd)
                                initData()
                            }
                        }
                )
    }

    /**
     * Swaps in a new device and reloads the existing ThermostatMode from its cmd. The
     * ThermostatMode instance itself is reused, not rebuilt.
     */
    fun setData(device: LocalDevInfo) {
        this.device = device
        airMode.initData(this.device.cmd)
        initData()
    }

    /**
     * Builds the thermostat command call with the dev_id and dev_type of the current device, runs
     * it on the IO scheduler with results on the main thread, and returns it.
     */
    private fun cmdAirCondition(cmd: String): Observable<Any> {
        val devListBean = device.devListBean
        return DeviceCmdApi.cmdCenterAirThermostat(devListBean.dev_id, devListBean.dev_type, cmd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Because isChooseKey was just set, the condition always picks VISIBLE here. No method in this
     * class sets isChooseKey back to false.
     */
    fun setChooseUI() {
        isChooseKey = true
        layoutCommit.visibility = if (isChooseKey) View.VISIBLE else View.GONE
    }

    /**
     * Redraws every control from airMode. It runs at construction, after setData and after each
     * matching state result.
     */
    private fun initData() {
        initMode()
        initVolume()
        initTempNum()
        initOpenState()
    }


    private fun initMode() {
        val modeValue = airMode.modeValue
        // Maps the mode code to its button. An unknown code, such as "07", falls back to the cool
        // button.
        val view = when (modeValue) {
            "01" -> {
                vCool
            }
            "02" -> {
                vHeat
            }
            "03" -> {
                vDRY
            }
            "04" -> {
                vSupply
            }
            "05" -> {
                vTopBottom
            }
            "06" -> {
                vLeftRight
            }
            "00" -> {
                vAuto
            }
            else -> {
                vCool
            }
        }
        // Shows the dot only on the chosen view and clears it on the other six.
        modeList.forEach {
            it.dotIsVisible(it == view)
        }

    }

    private fun clickMode() {
        val listener = View.OnClickListener {
            // Mirrors initMode's mapping, so a tapped button sets the same code that initMode then
            // highlights.
            val modeValue = when (it.id) {
                R.id.vCool -> {
                    "01"
                }
                R.id.vHeat -> {
                    "02"
                }
                R.id.vDRY -> {
                    "03"
                }
                R.id.vSupply -> {
                    "04"
                }
                R.id.vTopBottom -> {
                    "05"
                }
                R.id.vLeftRight -> {
                    "06"
                }
                R.id.vAuto -> {
                    "00"
                }
                else -> {
                    "01"
                }
            }

            // The code is stored before the string is built, so the command includes the new mode.
            airMode.modeValue=modeValue
            val cmdStr = airMode.getCmdStr()
            initMode()

            if (!isChooseKey)
                cmdAirCondition(cmdStr)
        }
        vCool.setOnClickListener(listener)
        vAuto.setOnClickListener(listener)
        vHeat.setOnClickListener(listener)
        vDRY.setOnClickListener(listener)
        vSupply.setOnClickListener(listener)
        vTopBottom.setOnClickListener(listener)
        vLeftRight.setOnClickListener(listener)
    }

    private fun initVolume() {
        vVolumeNum.initVolumen(airMode.setVolumeValue)
    }


    private fun initTempNum() {
        vTempNum.text = "${airMode.setTempValue}\u2103"
    }

    /**
     * Plus and minus share one listener that moves the set point by one per tap; for example, 25
     * becomes 26 on vAddTemp. This listener applies no limit of its own.
     */
    private fun tempClick() {
        val listener = View.OnClickListener {
            var temp = airMode.setTempValue
            when (it.id) {
                R.id.vAddTemp -> {
                    temp++
                }
                R.id.vSubTemp -> {
                    temp--
                }
            }
            airMode.setTempValue=temp
            val cmdStr = airMode.getCmdStr()
            initTempNum()
            if (!isChooseKey)
                cmdAirCondition(cmdStr)
        }
        vSubTemp.setOnClickListener(listener)
        vAddTemp.setOnClickListener(listener)
    }

    private fun initOpenState() {
        val open = airMode.isOpen
        // The icon is inside the vAirMode child of the shutdown button, so two lookups are needed
        // to reach it.
        val view = vShutdown.findViewById<VerticalImgTextView>(R.id.vAirMode)
        val vTopIcon = view.findViewById<ImageView>(R.id.vTopIcon)
        vTopIcon.setImageResource(if (open) R.drawable.television_switch_logo_1 else R.drawable.equipment_shutdown_logo_2)

    }

    /**
     * Only displays the sheet. Its contents come from construction, setData or state results, not
     * from this call.
     */
    fun show() {

        dialog.show()
    }
}
