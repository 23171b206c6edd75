/*
 * Creates or edits a timed scene trigger. The form holds a name, a set of weekdays, an hour and
 * minute chosen on two wheels, a scene and a notify switch, and commit sends either an add or an
 * edit request. onCreate reads an optional TimingResult from the intent, fills both wheels with
 * zero-padded labels, then calls initialize to wire listeners and, when editing, preload the
 * fields. TimingMode is the state shared by the wheels, the weekday chooser and the commit
 * handler. Its timer_date is assigned from the edited timer at load and read back into the request
 * at commit.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.timing.TimingResult
import com.belnovio.smarthome.module.scene.ChooseSceneListActivity
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import com.belnovio.smarthome.socketapi.timing.TimingApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_timing_modify.*

class TimingModifyActivity : BaseActivity() {
  // Null means a new timer is being created; otherwise the edit path mutates and sends this same
  // object.
  var timing: TimingResult? = null
  // Set either from the chooser result or from the scene-list lookup; commit refuses while it is
  // null.
  var scene: SceneListResult.ScenListBean? = null
  val timeMode = TimingMode()
  // A label's index equals its numeric value, so a wheel position maps back to a number through
  // toInt.
  private val hours = mutableListOf<String>()
  private val minutes = mutableListOf<String>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_timing_modify)
    timing = intent.getSerializableExtra(TIMING) as TimingResult?
    for (i in 0 until 24) {
      var j = i.toString()
      if (i < 10) j = "0$j"
      this.hours.add(j)
    }
    for (i in 0 until 60) {
      var j = i.toString()
      if (i < 10) j = "0$j"
      this.minutes.add(j)
    }
    vHour.setItems(this.hours)
    vMinute.setItems(this.minutes)

    initialize()
  }

  private fun initialize() {
    vName.setOnClickListener {
      openEditTextDialog(this, timing?.timer_name) {
        vName.findViewById<TextView>(R.id.vContentText).text = it
      }
    }
    vScene.setOnClickListener {
      // The result is applied only when the result code matches; otherwise the previously chosen
      // scene is kept.
      ChooseSceneListActivity.startForResult(this).subscribe {
        if (it.resultCode() == ChooseSceneListActivity.RESULT_CODE_SCENE) {
          scene = it.data().getSerializableExtra(ChooseSceneListActivity.SCENE) as SceneListResult.ScenListBean
          vScene.findViewById<TextView>(R.id.vContentText).text = scene!!.scen_name
        }
      }
    }
    // The notify switch is checked only when is_push parses to 1, and a non-numeric is_push throws
    // in toInt.
    if (timing != null) {
      vName.findViewById<TextView>(R.id.vContentText).text = timing!!.timer_name
      timeMode.timer_date = timing!!.timer_date
      vDate.findViewById<TextView>(R.id.vContentText).text = timeMode.weekStr
      vIsNotify.isChecked = timing!!.is_push.toInt() == 1
      // The scene is resolved asynchronously by matching scen_id. If no entry matches, or commit
      // is pressed before the response arrives, scene stays null and commit stops at the scene
      // check.
      SceneListApi.getOriginalSceneList()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe {
            for (sceneBean in it.scen_list) {
              if (sceneBean.scen_id == timing?.scen_id) {
                scene = sceneBean
                vScene.findViewById<TextView>(R.id.vContentText).text = sceneBean.scen_name
                break
              }
            }
          }
    }

    vDate.setOnClickListener {
      val weeks = arrayListOf<String>()
      // A copy of the current week selection is passed so the chooser opens with it preselected.
      weeks.addAll(timeMode.week)
      TimingWeekActivity.startForResult(this, weeks).subscribe {
        if (it.resultCode() == TimingWeekActivity.RESULT_CODE_WEEK) {
          timeMode.week = it.data().getStringArrayListExtra(TimingWeekActivity.WEEK)
          vDate.findViewById<TextView>(R.id.vContentText).text = timeMode.weekStr
        }
      }
    }

    // This runs after the preload above, so the wheels start from whatever hour and minute
    // timeMode holds once timer_date has been assigned.
    vHour.setInitPosition(timeMode.hour)
    vMinute.setInitPosition(timeMode.minute)
    setTimeView()
    vHour.setListener {
      // Both wheels are read here so hour and minute in timeMode are refreshed together whichever
      // wheel moved.
      timeMode.hour = hours[it].toInt()
      timeMode.minute = minutes[vMinute.selectedItem].toInt()
      setTimeView()
    }
    vMinute.setListener {
      timeMode.minute = minutes[it].toInt()
      timeMode.hour = hours[vHour.selectedItem].toInt()
      setTimeView()
    }

    vCommit.setOnClickListener {
      // Checks run in the order week, scene, name, and the first failure shows a toast and sends
      // nothing.
      if (timeMode.week.isEmpty()) {
        ToastUtils.showShortToast("请选择日期")
        return@setOnClickListener
      }
      if (scene==null){
        ToastUtils.showShortToast("请选择情景")
        return@setOnClickListener
      }
      val name = vName.findViewById<TextView>(R.id.vContentText).text.toString()
      if (TextUtils.isEmpty(name.trim())) {
        ToastUtils.showShortToast("请输入名称")
        return@setOnClickListener
      }
      if (timing == null) {
        // A new timer is always sent with is_enable "1" and timer_type "2". On success a toast is
        // shown and the screen finishes; on failure only a toast is shown, so the form stays open
        // for a retry.
        val result = TimingResult()
        result.is_enable = "1"
        result.is_push = if (vIsNotify.isChecked) "1" else "0"
        result.timer_date = timeMode.timer_date
        result.scen_id = scene!!.scen_id
        result.timer_name = vName.findViewById<TextView>(R.id.vContentText).text.toString()
        result.timer_type = "2"
        TimingApi.add(result)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ToastUtils.showLongToast("添加成功");finish() }, { ToastUtils.showShortToast("添加失败") })
      } else {
        // Editing overwrites only push, date, scene and name, so is_enable and timer_type keep the
        // values they arrived with.
        timing!!.is_push = if (vIsNotify.isChecked) "1" else "0"
        timing!!.timer_date = timeMode.timer_date
        timing!!.scen_id = scene!!.scen_id
        timing!!.timer_name = vName.findViewById<TextView>(R.id.vContentText).text.toString()
        TimingApi.edit(timing!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ToastUtils.showLongToast("修改成功");finish() }, { ToastUtils.showShortToast("修改失败") })
      }
    }
  }

  private fun setTimeView() {
    vTime.findViewById<TextView>(R.id.vContentText).text = timeMode.hourStr + ":" + timeMode.minuteStr
  }

  companion object {
    const val TIMING = "timing"

    /**
     * Passing null opens an empty form that creates a new timer on commit.
     */
    fun start(context: Context, timingResult: TimingResult?) {
      TimingModifyActivity::class.start(context) { putExtra(TIMING, timingResult) }
    }
  }
}
