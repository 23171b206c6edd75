/*
 * Lets the user choose, for each of three defense modes (at home, leaving home, defense
 * cancelled), which defense devices are enabled, then saves the choice to the server. On start it
 * zips the saved mode settings with the defense device list and fills three parallel item lists in
 * the same device order. Tapping a mode tab makes it current and shows its list in a three-column
 * grid. Tapping a tile flips that device's flag in the current mode's list. Save turns all three
 * lists into "01"/"00" maps and sends them.
 */
package com.belnovio.smarthome.module.set.system.defense

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.denfense.DefenseModeSetResult
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.defense.DefenseManagerApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_defense_manager.*

class DefenseManagerActivity : BaseActivity() {
    // Values only ever compared against currentType to pick a mode list and tab styling; they are
    // never sent to the server.
    companion object {
        const val KEY_AT_HOME = 0x12
        const val KEY_LEAVE_HOME = 0x13
        const val KEY_CANCEL_DEFENSE = 0x14
    }

    // Becomes true on any tile tap, even one that flips a flag back, and is never reset, so the
    // return button then always asks for confirmation.
    private var isModify = false
    // Stays 0 until the load succeeds and calls chooseMode; 0 matches no key, so tile clicks
    // before then are ignored.
    private var currentType = 0
    // Starts empty; chooseMode hands it one of the three mode lists below.
    private val defenseAdapter = DefenseManagerAdapter(arrayListOf())
    // The three lists hold one item per device in the same order, so an adapter position means the
    // same device in each list.
    private val atHomeDevList = arrayListOf<DefenseManagerItemMode>()
    private val leaveHomeDevList = arrayListOf<DefenseManagerItemMode>()
    private val cancelDefenseDevList = arrayListOf<DefenseManagerItemMode>()
    // Holds the save request, the load request and the click subscription, so onDestroy can
    // dispose them together.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_defense_manager)
        initialize()
    }

    private val vReturn: ImageView by lazy { vDefenseTitle.findViewById<ImageView>(R.id.vReturn) }
    private fun initialize() {
        vDevList.layoutManager = GridLayoutManager(vDevList.context, 3)
        vDevList.adapter = defenseAdapter

        vSave.setOnClickListener {
            // Per device: "01" when enabled in the mode, "00" otherwise
            val atHome = hashMapOf<String, String>()
            val leaveHome = hashMapOf<String, String>()
            val cancelDefense = hashMapOf<String, String>()
            // Each map gets every loaded device id; if two devices shared an id, the later one's
            // value would win in the map.
            atHomeDevList.forEach { atHome.put(it.device.dev_id, if (it.isOpen) "01" else "00") }
            leaveHomeDevList.forEach { leaveHome.put(it.device.dev_id, if (it.isOpen) "01" else "00") }
            cancelDefenseDevList.forEach { cancelDefense.put(it.device.dev_id, if (it.isOpen) "01" else "00") }

            // On failure the activity stays open with the lists unchanged, so Save can be pressed
            // again.
            disposables.add(DefenseManagerApi
                    .editModeSetList(DefenseModeSetResult(atHome, leaveHome, cancelDefense))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ToastUtils.showLongToast("保存成功")
                        finish()
                    }, { ToastUtils.showLongToast("保存失败") }))
        }

        // The emitted value is used as the position in the current mode's list; e.g. position 2
        // while leaving-home is current flips only leaveHomeDevList[2].isOpen.
        disposables.add(defenseAdapter.clickListener().subscribe {
            isModify = true
            when (currentType) {
                KEY_AT_HOME -> atHomeDevList[it].isOpen = !atHomeDevList[it].isOpen
                KEY_LEAVE_HOME -> leaveHomeDevList[it].isOpen = !leaveHomeDevList[it].isOpen
                KEY_CANCEL_DEFENSE -> cancelDefenseDevList[it].isOpen = !cancelDefenseDevList[it].isOpen
                else -> {
                }
            }
        })

        vAtHome.setOnClickListener { chooseMode(KEY_AT_HOME) }
        vLeaveHome.setOnClickListener { chooseMode(KEY_LEAVE_HOME) }
        vCancelDefense.setOnClickListener { chooseMode(KEY_CANCEL_DEFENSE) }

        // Waits for both the saved mode settings and the defense device list, then builds the
        // three mode lists in the same device order. A device missing from a settings map gets a
        // null lookup, which is not "01", so it starts disabled. Security devices ("0201") are
        // armed in every mode, as the list shows them.
        disposables.add(Observable.zip(DefenseManagerApi.getModeSetList(), DevListApi.getDefenseDevList(),
                BiFunction<DefenseModeSetResult, ArrayList<DevListResult.DevListBean>, ArrayList<DevListResult.DevListBean>> { modeSet, devices ->
                    devices.forEach {
                        // Security devices start enabled in all three lists, but a tile tap can
                        // still flip them later.
                        val isSecurity = DeviceEnum.getDeviceType2(it.dev_type) == "0201"
                        atHomeDevList.add(DefenseManagerItemMode(it, isSecurity || modeSet.atHome[it.dev_id] == "01"))
                        leaveHomeDevList.add(DefenseManagerItemMode(it, isSecurity || modeSet.leaveHome[it.dev_id] == "01"))
                        cancelDefenseDevList.add(DefenseManagerItemMode(it, isSecurity || modeSet.cancelDefense[it.dev_id] == "01"))
                    }
                    // The zip result is not used further; the lists filled above are the real
                    // output.
                    devices
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs only after both requests succeed; picking at-home here sets
                    // currentType, which turns tile clicks on.
                    chooseMode(KEY_AT_HOME)
                }, { ToastUtils.showLongToast("加载失败") }))

        // Without changes it closes at once; otherwise it shows the confirmation dialog, whose
        // callback closes the activity.
        vReturn.setOnClickListener {
            if (isModify) {
                quitDialog.dialog.show()
            } else {
                finish()
            }
        }
    }

    // Styles all three tabs in one pass, so exactly one looks selected. For example,
    // chooseMode(KEY_LEAVE_HOME) gives the leave-home tab the background text colour, its logo
    // icon and background_defense_item_1. The other two get textDefenseTitle, their background
    // icons and item_0. It then hands the matching list to the adapter.
    private fun chooseMode(type: Int) {
        currentType = type
        vAtHome.findViewById<TextView>(R.id.vTitle).setTextColor(ActivityCompat.getColor(this, if (type == KEY_AT_HOME) R.color.background else R.color.textDefenseTitle))
        vAtHome.findViewById<ImageView>(R.id.vIcon).setImageResource(if (type == KEY_AT_HOME) R.drawable.security_at_home_logo else R.drawable.security_at_home_background)
        vAtHome.findViewById<RelativeLayout>(R.id.layoutDefense).setBackgroundResource(if (type == KEY_AT_HOME) R.drawable.background_defense_item_1 else R.drawable.background_defense_item_0)

        vLeaveHome.findViewById<TextView>(R.id.vTitle).setTextColor(ActivityCompat.getColor(this, if (type == KEY_LEAVE_HOME) R.color.background else R.color.textDefenseTitle))
        vLeaveHome.findViewById<ImageView>(R.id.vIcon).setImageResource(if (type == KEY_LEAVE_HOME) R.drawable.security_from_home_logo else R.drawable.security_leave_home_background)
        vLeaveHome.findViewById<RelativeLayout>(R.id.layoutDefense).setBackgroundResource(if (type == KEY_LEAVE_HOME) R.drawable.background_defense_item_1 else R.drawable.background_defense_item_0)

        vCancelDefense.findViewById<TextView>(R.id.vTitle).setTextColor(ActivityCompat.getColor(this, if (type == KEY_CANCEL_DEFENSE) R.color.background else R.color.textDefenseTitle))
        vCancelDefense.findViewById<ImageView>(R.id.vIcon).setImageResource(if (type == KEY_CANCEL_DEFENSE) R.drawable.security_withdraw_a_garrison_logo else R.drawable.security_withdraw_a_garrison_background)
        vCancelDefense.findViewById<RelativeLayout>(R.id.layoutDefense).setBackgroundResource(if (type == KEY_CANCEL_DEFENSE) R.drawable.background_defense_item_1 else R.drawable.background_defense_item_0)

        defenseAdapter.refreshList(when (type) {
            KEY_AT_HOME -> atHomeDevList
            KEY_LEAVE_HOME -> leaveHomeDevList
            KEY_CANCEL_DEFENSE -> cancelDefenseDevList
            else -> cancelDefenseDevList
        })
    }
    // Built lazily on the first return tap with changes pending; the lambda it passes calls
    // finish.
    private val quitDialog: ConfirmDialog by lazy{ConfirmDialog(this, resources.getString(R.string.person_set_two_title_defense_manager_quit)) { finish() }}

    override fun onDestroy() {
        // Disposing pending requests here keeps their toast, finish or chooseMode callbacks from
        // running on a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }
}
