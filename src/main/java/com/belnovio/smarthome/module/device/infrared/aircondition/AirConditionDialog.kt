/*
 * A bottom-anchored DialogPlus sheet works as an air-conditioner remote for one LocalDevInfo. Each
 * control click changes a field of the shared AirConditionMode, builds a command string from it
 * with a key code, redraws the matching view, then sends the command through cmdAirCondition.
 * Pushed device state from DevStateResApi is matched by dev_id, copied into device.cmd and
 * AirConditionMode, and redrawn through initData. The state subscription is disposed when the
 * dialog is dismissed and created again by show.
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
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.AirConditionMode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AirConditionDialog(context: Context, var device: LocalDevInfo) {
  var onKeyNumClickListener: OnKeyNumClickListener? = null
  private var stateDisposable: Disposable? = null
  /**
   * Dismissing disposes the state subscription, so a later show has to subscribe again.
   */
  val dialog by lazy {
    DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_device_air_condition))
        .setGravity(Gravity.BOTTOM)
        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .setOnDismissListener { stateDisposable?.dispose() }
        .create()
  }
  private val holder by lazy {
    dialog.holderView
  }
  var isChooseKey = false
  private val vCool by lazy { holder.findViewById<AirConditionModeView>(R.id.vCool) }
  private val vAuto by lazy { holder.findViewById<AirConditionModeView>(R.id.vAuto) }
  private val vHeat by lazy { holder.findViewById<AirConditionModeView>(R.id.vHeat) }
  private val vDRY by lazy { holder.findViewById<AirConditionModeView>(R.id.vDRY) }
  private val vSupply by lazy { holder.findViewById<AirConditionModeView>(R.id.vSupply) }
  private val vSubTemp by lazy { holder.findViewById<ImageView>(R.id.vSubTemp) }
  private val vAddTemp by lazy { holder.findViewById<ImageView>(R.id.vAddTemp) }
  private val vTempNum by lazy { holder.findViewById<TextView>(R.id.vTempNum) }
  private val vShutdown by lazy { holder.findViewById<AirConditionModeView>(R.id.vShutdown) }
  private val vVolume by lazy { holder.findViewById<AirConditionModeView>(R.id.vAirVolume) }
  private val vVolumeNum by lazy { holder.findViewById<AirVolumeAdjustView>(R.id.vVolumeNum) }
  private val vTopBottom by lazy { holder.findViewById<AirConditionModeView>(R.id.vTopBottom) }
  private val vLeftRight by lazy { holder.findViewById<AirConditionModeView>(R.id.vLeftRight) }
  /**
   * Property initializers run in order, so this list reads the five lazy mode views during
   * construction; it must stay below their declarations or the delegates would not exist yet.
   */
  private val modeList = arrayListOf(vCool, vAuto, vHeat, vDRY, vSupply)

  private val layoutCommit by lazy { holder.findViewById<LinearLayout>(R.id.layoutCommit) }
  private val vCommit by lazy { holder.findViewById<TextView>(R.id.vCommit) }
  private val vCancel by lazy { holder.findViewById<TextView>(R.id.vCancel) }
  /**
   * Created once from the constructor's device; setData later reuses this object and reloads it
   * from the new device's cmd rather than building a new one.
   */
  private val airMode by lazy {
    AirConditionMode(device)
  }

  /**
   * The controls are rendered from airMode before any listener is attached, and the state
   * subscription is opened last.
   */
  init {
    initData()
    clickMode()
    tempClick()
    vCommit.setOnClickListener {
      // Commit hands the full current state, under key "01", to the listener instead of sending it
      // to the device.
      onKeyNumClickListener?.onClick(airMode.getCmdStr("01"), null)
      dialog.dismiss()
    }
    vCancel.setOnClickListener {
      dialog.dismiss()
    }
    vShutdown.setOnClickListener {
      // The flag is flipped before the command is built, so the command carries the new power
      // state; the other toggles below follow the same order.
      airMode.isOpen = airMode.isOpen.not()
      val cmd = airMode.getCmdStr("01")
      initOpenState()
      cmdAirCondition(cmd)
    }
    vVolume.setOnClickListener {
      // The next level is read before the view switches to it, so the command and the shown volume
      // agree.
      airMode.volumeValue = vVolumeNum.getNextVolume()
      val cmd = airMode.getCmdStr("03")
      vVolumeNum.switchNextVolume()
      cmdAirCondition(cmd)
    }
    vTopBottom.setOnClickListener {
      airMode.upDownDirectionValue = airMode.upDownDirectionValue.not()
      val cmd = airMode.getCmdStr("04")
      initUpDownDirection()
      cmdAirCondition(cmd)
    }
    vLeftRight.setOnClickListener {
      airMode.leftRightDirectionValue = airMode.leftRightDirectionValue.not()
      val cmd = airMode.getCmdStr("05")
      initLeftRightDirection()
      cmdAirCondition(cmd)
    }
    subscribeCmdState()
  }

  private fun subscribeCmdState() {
    stateDisposable = DevStateResApi.getCmdState()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // Data is looked at only when the response has no error, and events for another dev_id
          // are ignored.
          it.e ?: it.data?.let {
            if (it.dev_id == device.devListBean.dev_id) {
              device.cmd = it.state
              airMode.initData(device.cmd)
              initData()
            }
          }
        }
  }

  private fun cmdAirCondition(cmd: String) {
    // In key-choosing mode nothing goes to the device; only Commit passes a command on.
    if (!isChooseKey) {
      DeviceCmdApi.cmdAirCondition(device.devListBean.mac, device.devListBean.lid,
          device.devListBean.dev_id, device.devListBean.dev_type, cmd)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe()
    }
  }

  private fun initData() {
    initMode()
    initVolume()
    initUpDownDirection()
    initLeftRightDirection()
    initTempNum()
    initOpenState()
  }

  /**
   * Replaces the device and re-renders every control from its stored cmd string.
   */
  fun setData(device: LocalDevInfo) {
    this.device = device
    airMode.initData(device.cmd)
    initData()
  }

  /**
   * isChooseKey is set to true here, and no method in this class sets it back to false.
   */
  fun setChooseUI() {
    isChooseKey = true
    layoutCommit.visibility = if (isChooseKey) View.VISIBLE else View.GONE
  }

  /**
   * Shows the Commit bar but leaves isChooseKey unchanged, so clicks still send commands to the
   * device.
   */
  fun setShowUI() {
    layoutCommit.visibility = View.VISIBLE
  }

  private fun initMode() {
    with(airMode.modeValue) {
      // For example, mode "05" selects vHeat; any unknown code shows Cool as selected.
      when (this) {
        "02" -> vCool
        "01" -> vAuto
        "05" -> vHeat
        "04" -> vSupply
        "03" -> vDRY
        else -> vCool
      }
    }.let {
      // Exactly one of the five mode views shows its dot.
      modeList.forEach { v ->
        v.dotIsVisible(v == it)
      }
    }
  }

  private fun clickMode() {
    with(View.OnClickListener {
      val mode = with(it) {
        // Reverse of the mapping in initMode; every mode change is sent under key "02".
        when (id) {
          R.id.vAuto -> "01"
          R.id.vCool -> "02"
          R.id.vDRY -> "03"
          R.id.vSupply -> "04"
          R.id.vHeat -> "05"
          else -> "02"
        }
      }
      airMode.modeValue = mode
      val cmd = airMode.getCmdStr("02")
      initMode()
      cmdAirCondition(cmd)
    }) {
      vCool.setOnClickListener(this)
      vAuto.setOnClickListener(this)
      vHeat.setOnClickListener(this)
      vDRY.setOnClickListener(this)
      vSupply.setOnClickListener(this)
    }
  }

  private fun initVolume() {
    vVolumeNum.initVolumen(airMode.volumeValue)
  }

  private fun initUpDownDirection() {
    vTopBottom.dotIsVisible(airMode.upDownDirectionValue)
  }

  private fun initLeftRightDirection() {
    vLeftRight.dotIsVisible(airMode.leftRightDirectionValue)
  }

  private fun initTempNum() {
    vTempNum.text = "${airMode.tempValue}℃"
  }

  private fun tempClick() {
    with(View.OnClickListener {
      // Example: tempValue 26 becomes 27 with key "06" for vAddTemp, or 25 with key "07" for
      // vSubTemp.
      var temp = airMode.tempValue
      val cmdType = when (it.id) {
        R.id.vAddTemp -> {
          temp += 1
          "06"
        }
        R.id.vSubTemp -> {
          temp -= 1
          "07"
        }
        else -> "06"
      }
      airMode.tempValue = temp
      val cmd = airMode.getCmdStr(cmdType)
      initTempNum()
      cmdAirCondition(cmd)
    }) {
      vSubTemp.setOnClickListener(this)
      vAddTemp.setOnClickListener(this)
    }
  }

  private fun initOpenState() {
    // The power icon sits inside vShutdown, so it is found through that view and then set by
    // isOpen.
    vShutdown.findViewById<VerticalImgTextView>(R.id.vAirMode)
        .findViewById<ImageView>(R.id.vTopIcon)
        .setImageResource(if (airMode.isOpen) R.drawable.television_switch_logo_1
        else R.drawable.equipment_shutdown_logo_2)
  }

  fun show() {
    // The comparison is true when there is no subscription yet or it was disposed on dismiss.
    if (stateDisposable?.isDisposed != false) subscribeCmdState()
    dialog.show()
  }
}
