/*
 * Shows a three-column grid of the electric boxes passed in the launch intent, lets the user
 * select one and edit its title, power limit and current limit, then sends the result as a
 * SWITCHSET command. onCreate fills the adapter and shows the box at index 0 in the bottom panel.
 * Adapter click streams then update the selected index and repaint the panel. The edit dialogs
 * hand the entered text to showDialogPrompt, which checks it against a cap before storing it as a
 * pending value. modifyBox uses pending values where set and computed defaults otherwise.
 * positionIndex and the two pending values are the state all these paths share.
 */
package com.belnovio.smarthome.module.box

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.PromptDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.box.CmdConfigInfo
import com.belnovio.smarthome.bean.box.ControlElectricBoxInfo
import com.belnovio.smarthome.bean.box.ElectricBoxInfo
import com.belnovio.smarthome.socketapi.box.ElectricBoxApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_edit_electric_box.*

import java.util.concurrent.TimeUnit

class EditElectricBoxActivity : BaseActivity(), View.OnClickListener {

    /**
     * Box list from the intent, indexed by positionIndex. The click handlers and modifyBox
     * dereference it with !! and index it directly.
     */
    private var electricBoxInfoList: ArrayList<ElectricBoxInfo>? = null
    /**
     * Power the user entered and showDialogPrompt accepted. Null means modifyBox computes a
     * default instead. Cancel or selecting another box clears it.
     */
    private var mPowerValue: String? = null
    private var mCurrentValue: String? = null
    /**
     * Starts at 0, so the first box is shown before any click. After that, only the adapter's
     * index stream changes it.
     */
    private var positionIndex: Int = 0
    private val electricBoxAdapter = ControlElectricBoxAdapter(ArrayList())

    companion object {
        const val ELECTRIC_BOX_INFO = "electric_box_info"
        // Command name written into the request's cmd field by modifyBox.
        private const val SWITCHSET = "SWITCHSET"

        fun start(context: Context, electricBoxInfo: ArrayList<ElectricBoxInfo>) {
            EditElectricBoxActivity::class.start(context) {
                putExtra(ELECTRIC_BOX_INFO, electricBoxInfo)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        electricBoxInfoList = intent.getSerializableExtra(ELECTRIC_BOX_INFO) as ArrayList<ElectricBoxInfo>?
        setContentView(R.layout.activity_edit_electric_box)

        initRv()
        electricBoxAdapter.refreshList(electricBoxInfoList)
        // The panel is filled only when the list has at least one entry.
        if (electricBoxInfoList?.isNotEmpty()!!) {
            setBottomLayout(electricBoxInfoList!![positionIndex])
        }
        boxPowerText.setOnClickListener(this)
        boxCurrentText.setOnClickListener(this)
        saveBtn.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.boxCurrentText -> {
                // The lambda receives the entered text. It is checked in showDialogPrompt against
                // the box selected when the dialog returns.
                EditElectricBoxDialog(this, "current", electricBoxInfoList!![positionIndex]) {
                    showDialogPrompt(electricBoxInfoList!![positionIndex], "current", it)
                }.dialog.show()
            }
            R.id.boxPowerText -> {
                EditElectricBoxDialog(this, "power", electricBoxInfoList!![positionIndex]) {
                    showDialogPrompt(electricBoxInfoList!![positionIndex], "power", it)
                }.dialog.show()
            }
            R.id.cancelBtn -> {
                // Cancel repaints the panel from the stored box data and drops pending edits, so a
                // later save sends defaults again.
                setBottomLayout(electricBoxInfoList!![positionIndex])
                mPowerValue = null
                mCurrentValue = null
            }
            R.id.saveBtn -> {
                modifyBox()
            }
        }
    }

    private fun initRv() {
        editElectricBoxRv.layoutManager = GridLayoutManager(editElectricBoxRv.context, 3)
        editElectricBoxRv.adapter = electricBoxAdapter
        // Selecting a box clears pending values, so edits made for one box are never sent for
        // another.
        electricBoxAdapter.clickItemListener().subscribe {
            setBottomLayout(it)
            mPowerValue = null
            mCurrentValue = null
        }

        electricBoxAdapter.clickItemIndexListener().subscribe {
            positionIndex = it
        }
    }

    private fun setBottomLayout(electricBoxInfo: ElectricBoxInfo) {
        boxText.setText(electricBoxInfo.title)
        // Stored limits are parsed as floats and truncated for display, e.g. "3520.0" shows as
        // 3520.
        boxPowerText.text = getString(R.string.electric_box_watt, electricBoxInfo.mxgg.toFloat().toInt().toString())
        boxCurrentText.text = getString(R.string.electric_box_an, electricBoxInfo.mxgl.toFloat().toInt().toString())
    }

    private fun modifyBox() {
        val electricBoxInfo = electricBoxInfoList!![positionIndex]
        val controlElectricBoxInfo = ControlElectricBoxInfo()
        controlElectricBoxInfo.mac = electricBoxInfo.mac
        controlElectricBoxInfo.cmd = SWITCHSET

        val cmdConfig = CmdConfigInfo()
        cmdConfig.value1 = electricBoxInfo.addr.toString()
        // An emptied title field falls back to the stored title.
        cmdConfig.value2 = if (boxText.text.toString().isEmpty()) electricBoxInfo.title else boxText.text.toString()
        // Default power is specification × 220, tripled when lineType is not "220". For "16", that
        // gives 3520 on a "220" line and 10560 otherwise.
        val powerValue: String = mPowerValue ?:
            if (electricBoxInfo.lineType == "220") {
                (electricBoxInfo.specification.toInt() * 220).toString()
            } else {
                (electricBoxInfo.specification.toInt() * 220 * 3).toString()
            }
        cmdConfig.value4 = powerValue
        // The current is sent multiplied by 100, so 16 is sent as "1600". With no entry, the
        // default is specification × 1.5, truncated: "16" gives 24, sent as "2400".
        val currentValue = (mCurrentValue?.toInt() ?: (electricBoxInfo.specification.toFloat() * 1.5f).toInt()).times(100).toString()
        cmdConfig.value5 = currentValue

        controlElectricBoxInfo.cmd_config = cmdConfig

        showWaitDialog()
        // Success only hides the wait dialog; failure also shows a toast. electricBoxInfoList
        // itself is not changed here, so the stored values do not reflect the save.
        ElectricBoxApi.controlElectricBoxRealtime(controlElectricBoxInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideWaitDialog()
                }, {
                    hideWaitDialog()
                    showToast(R.string.save_electric_box_fail)
                })
    }

    private fun showDialogPrompt(electricBoxInfo: ElectricBoxInfo, type: String, settingValue: String) {
        val lineType = electricBoxInfo.lineType
        val specification = electricBoxInfo.specification
        if (type == "power") {
            // Uses the same cap as modifyBox's default power. An entry above it is rejected, and
            // any earlier pending value is kept.
            val maxPower = if (lineType == "220") specification.toInt() * 220 else specification.toInt() * 220 * 3
            if (settingValue.toInt() > maxPower) {
                // The warning appears one second later on the main thread. The subscription is
                // bound to DESTROY, so it is dropped if the activity is destroyed first.
                Observable.timer(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe {
                            PromptDialog(this, getString(R.string.prompt_exceed_max_power, electricBoxInfo.title ,maxPower), "",
                                    getString(R.string.tips_ok)).dialog.show()
                        }
            } else {
                // The accepted text is stored unchanged; modifyBox sends it as given.
                mPowerValue = settingValue
                boxPowerText.text = getString(R.string.electric_box_watt, settingValue)
            }
        } else {
            // The current cap is specification × 1.5, truncated. For "10" the cap is 15, so
            // entering 16 raises the warning instead of storing the value.
            val maxCurrent = (specification.toFloat() * 1.5f).toInt()
            if (settingValue.toInt() > maxCurrent) {
                Observable.timer(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe {
                            PromptDialog(this, getString(R.string.prompt_exceed_max_current, electricBoxInfo.title, maxCurrent), "",
                                    getString(R.string.tips_ok)).dialog.show()
                        }
            } else {
                mCurrentValue = settingValue
                boxCurrentText.text = getString(R.string.electric_box_an, settingValue)
            }
        }
    }
}
