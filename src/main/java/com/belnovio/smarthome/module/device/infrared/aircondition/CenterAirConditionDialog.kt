/*
 * Shows a bottom-anchored dialog for controlling a central air conditioner's mode, set
 * temperature, fan volume and power. Each control click updates the shared CenterAirConditionMode
 * model, builds a command string from it, redraws the matching views, and sends that command
 * through DeviceCmdApi unless the dialog is in choose-key mode. In choose-key mode, the commit
 * button hands the final command string to onKeyNumClickListener. Pushed device states from
 * DevStateResApi refresh the model and views. That subscription is disposed on dismiss and rebuilt
 * by show.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.VerticalImgTextView
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.CenterAirConditionMode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CenterAirConditionDialog(context: Context, var device: LocalDevInfo) {

    /**
     * When true, control clicks only change the model and views without sending anything, and the
     * command is delivered through the commit button instead.
     */
    var isChooseKey = false

    private var stateDisposable: Disposable? = null

    /**
     * The dismiss listener ends the state subscription, so show must resubscribe before the dialog
     * is reused.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context).setContentHolder(ViewHolder(R.layout.dialog_device_center_air_condition))
                .setGravity(Gravity.BOTTOM).setContentWidth(WindowManager.LayoutParams.MATCH_PARENT).setContentHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent).setOnDismissListener { stateDisposable?.dispose() }.create()
    }

    private val holder: View by lazy { dialog.holderView }
    private val vCool :AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vCool) }//制冷
    private val vAuto :AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vAuto) }//自动
    private val vHeat :AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vHeat) }//制热
    private val vDRY :AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vDRY) }//除湿
    private val vSupply :AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vSupply) }//采暖

    private val vSubTemp : ImageView by lazy { holder.findViewById<ImageView>(R.id.vSubTemp) }//减少一度
    private val vAddTemp : ImageView by lazy { holder.findViewById<ImageView>(R.id.vAddTemp) }//增加一度
    private val vTempNum :TextView by lazy { holder.findViewById<TextView>(R.id.vTempNum) }
    private val vShutdown  : AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vShutdown) }

    private val vVolume : AirConditionModeView by lazy { holder.findViewById<AirConditionModeView>(R.id.vAirVolume) }
    private val vVolumeNum : CenterAirVolumeAdjustView by lazy { holder.findViewById<CenterAirVolumeAdjustView>(R.id.vVolumeNum) }

    /**
     * This initializer reads the lazy mode views, which creates the holder and the dialog while
     * the object is being constructed.
     */
    private val modeList = arrayListOf(vCool,vAuto,vHeat,vDRY,vSupply)

    private val layoutCommit: LinearLayout by lazy { holder.findViewById<LinearLayout>(R.id.layoutCommit) }
    private val vCommit: TextView by lazy { holder.findViewById<TextView>(R.id.vCommit) }
    private val vCancel: TextView by lazy { holder.findViewById<TextView>(R.id.vCancel) }
    var onKeyNumClickListener: OnKeyNumClickListener?=null

    /**
     * Built once from the device on first access. Later setData calls reuse this instance and only
     * feed it the new cmd.
     */
    private val airMode by lazy { CenterAirConditionMode(device) }

    /**
     * Views are filled from the model before the listeners are attached. The state subscription
     * starts last.
     */
    init {
        initData()
        clickMode()
        tempClick()
        vCommit.setOnClickListener {
            onKeyNumClickListener?.onClick(airMode.getCmdStr(),null)
            dialog.dismiss()
        }
        vCancel.setOnClickListener { dialog.dismiss() }

        vShutdown.setOnClickListener {
            // The command is built after the toggle, so it carries the new power state, not the
            // old one.
            airMode.isOpen = !airMode.isOpen
            val cmdStr = airMode.getCmdStr()
            initOpenState()
            if (!isChooseKey){
                cmdAirCondition(cmdStr)
            }
        }

        vVolume.setOnClickListener {
            // The model takes the view's next volume before the view advances, so the sent command
            // and the shown volume agree.
            airMode.setVolumeValue = vVolumeNum.getNextVolume()
            val cmdStr = airMode.getCmdStr()
            vVolumeNum.switchNextVolume()
            if (!isChooseKey){
                cmdAirCondition(cmdStr)
            }
        }

        subscribeCmdState()
    }

    private fun subscribeCmdState() {
        // Errors are dropped. A state is applied only when its dev_id matches this dialog's
        // device.
        stateDisposable = DevStateResApi.getCmdState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe() {
                    if (it.e != null) {
                        return@subscribe
                    }
                    it.data?.let { cmd ->
                        if (cmd.dev_id == device.devListBean.dev_id) {
                            // The raw state is stored on the device, then parsed into the model,
                            // and every view is redrawn from it.
                            device.cmd = cmd.state
                            airMode.initData(device.cmd)
                            initData()
                        }
                    }
                }
    }


    /**
     * The request starts as soon as it is built; its result and any error are ignored.
     */
    private fun cmdAirCondition(cmd :String): Observable<Any> {
        return device.devListBean.run {
            DeviceCmdApi.cmdCenterAirThermostat(dev_id, dev_type, cmd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .also { it.subscribe({}, {}) }
        }
    }

    /**
     * 远程遥控开关调用的空调UI
     */
    fun setChooseUI(){
        // After this, clicks stop sending commands and the commit and cancel row is shown.
        isChooseKey = true
        layoutCommit.visibility = if (isChooseKey) View.VISIBLE else View.GONE
    }

    private fun initData(){
        initMode()
        initVolume()
        initTempNum()
        initOpenState()
    }

    /**
     * Lets a caller reuse the same dialog for new device data without rebuilding the views.
     */
    fun setData(device: LocalDevInfo){
        this.device = device
        airMode.initData(device.cmd)
        initData()
    }


    private fun initMode() {
        val modeValue = airMode.modeValue
        // Maps the model's mode code to its view. An unrecognised code such as "05" marks the cool
        // view.
        val selectView = when (modeValue) {
            "00" -> vAuto //自动"00"
            "01" -> vCool //制冷01
            "02" -> vHeat //制热02
            "03" -> vDRY  //除湿03
            "04" -> vSupply //采暖04
            else -> vCool

        }
        // Exactly one mode view shows its dot, the selected one.
        modeList.forEach {
            it.dotIsVisible( it == selectView)
        }
    }

    private fun clickMode(){
        val clickIt = View.OnClickListener {
            // Reverse of initMode's mapping. An unknown id falls back to cool, code "01".
            val modeVal = when (it.id) {
                R.id.vCool -> "01" //制冷01
                R.id.vAuto -> "00" //自动
                R.id.vHeat -> "02" //制热
                R.id.vDRY -> "03" //除湿
                R.id.vSupply -> "04" //采暖
                else -> "01"
            }
            airMode.modeValue = modeVal
            val cmdStr = airMode.getCmdStr()
            initMode()
            if (!isChooseKey){
                cmdAirCondition(cmdStr)
            }
        }
        vCool.setOnClickListener (clickIt)
        vAuto.setOnClickListener(clickIt)
        vHeat.setOnClickListener(clickIt)
        vDRY.setOnClickListener(clickIt)
        vSupply.setOnClickListener(clickIt)
    }

    private fun initVolume(){
        vVolumeNum.initVolumen(airMode.setVolumeValue)
    }

    private fun initTempNum(){
        // A set temperature of 26 is shown as "26℃".
        vTempNum.text = "${airMode.setTempValue}℃"
    }

    private fun tempClick(){
        val clickIt = View.OnClickListener {
            // Each click moves the value by exactly one, for example 25 to 26 or 25 to 24. This
            // method does not check any range.
            var tempNum = airMode.setTempValue
            when (it.id) {
                R.id.vAddTemp -> tempNum += 1
                R.id.vSubTemp -> tempNum -= 1
            }
            airMode.setTempValue = tempNum
            val cmdStr = airMode.getCmdStr()
            initTempNum()
            if (!isChooseKey){
                cmdAirCondition(cmdStr)
            }
        }
        vSubTemp.setOnClickListener(clickIt)
        vAddTemp.setOnClickListener(clickIt)
    }

    private fun initOpenState(){
        val isOpen = airMode.isOpen
        // The power icon sits inside the vShutdown view's nested VerticalImgTextView. On shows the
        // switch logo, off shows the shutdown logo.
        vShutdown.findViewById<VerticalImgTextView>(R.id.vAirMode).findViewById<ImageView>(R.id.vTopIcon)
                .setImageResource(if (isOpen) R.drawable.television_switch_logo_1 else R.drawable.equipment_shutdown_logo_2)
    }

    fun show() {
        // True when there has been no subscription yet or the dismiss listener has disposed it, so
        // reopening the dialog resumes state updates.
        if (stateDisposable?.isDisposed != false) subscribeCmdState()
        dialog.show()
    }
}
