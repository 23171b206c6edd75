/*
 * Lets the user pick one of three mode views and returns the choice to the caller as an activity
 * result. A caller launches it through the companion's startForResult. Each click stores that
 * view's fixed code under DEFENSE_MODE, sets StepManagerActivity's result code and finishes, so
 * the caller reads the code from the returned Intent.
 */
package com.belnovio.smarthome.module.set.system.scene.step.defense

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.talrarix.sourdough.context.startForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.module.defense.DefenseModeView
import com.belnovio.smarthome.module.set.system.scene.step.StepManagerActivity
import io.reactivex.Observable
import rx_activity_result2.Result

/**
 * @file :  [ChooseDefenseActivity]
 * @brief : 选择系统模式
 * @details : 用于选择场景联动时触发的系统模式
 */
class ChooseDefenseActivity : BaseActivity() {

    companion object {
        const val DEFENSE_MODE = "defense_mode"

        /**
         * Delegates to the library's class-based extension, so the caller subscribes to the
         * returned Observable to receive the result that a click sets.
         */
        fun startForResult(activity: Activity): Observable<Result<Activity>> {
            return ChooseDefenseActivity::class.startForResult(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_choose_defense)
        // The three listeners share this one Intent and the same key, so a later put replaces an
        // earlier code rather than adding a second extra.
        val intent = Intent()
        findViewById<DefenseModeView>(R.id.vAtHome).setOnClickListener {
            intent.putExtra(DEFENSE_MODE, "0101")
            setResult(StepManagerActivity.RESULT_CODE_CHOOSE_DEFENSE_MODE, intent)
            finish()
        }
        findViewById<DefenseModeView>(R.id.vLeaveHome).setOnClickListener {
            intent.putExtra(DEFENSE_MODE, "0102")
            setResult(StepManagerActivity.RESULT_CODE_CHOOSE_DEFENSE_MODE, intent)
            finish()
        }
        findViewById<DefenseModeView>(R.id.vCancelDefense).setOnClickListener {
            intent.putExtra(DEFENSE_MODE, "0103")
            setResult(StepManagerActivity.RESULT_CODE_CHOOSE_DEFENSE_MODE, intent)
            finish()
        }
    }
}
