/*
 * Lets the user choose weekdays for a schedule and hands the choice back to the caller. The
 * current weekday strings arrive as an intent extra and become seven WeekMode rows, Monday to
 * Sunday. WeekAdapter flips those same objects in place. On save, the checked numbers go back
 * under the same extra key with result code 107.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.context.startForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import io.reactivex.Observable
import rx_activity_result2.Result

class TimingWeekActivity : BaseActivity() {

    companion object {

        const val WEEK = "week"

        const val RESULT_CODE_WEEK = 107

        fun startForResult(activity: Activity, weekList: ArrayList<String>): Observable<Result<Activity>> {
            return TimingWeekActivity::class.startForResult(activity) {
                putExtra(WEEK, weekList)
            }
        }
    }

    private val weekAdapter = WeekAdapter(arrayListOf())
    /**
     * Holds the incoming strings and is then cleared and reused as the returned list.
     */
    private val weekList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timing_week)
        val dateList = intent.getStringArrayListExtra(WEEK)
        if (dateList != null) {
            weekList.addAll(dateList)
        }
        initialize()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = weekAdapter

            val weekModeList = arrayListOf<WeekMode>()
            for (i in 1..7) {
                // Sunday counts as checked for either "7" or "0", matching TimingMode.weekStr.
                // Saving always writes it back as "7".
                if (i == 7) {
                    weekModeList.add(WeekMode(i, weekList.contains(i.toString()) || weekList.contains("0")))
                } else {
                    weekModeList.add(WeekMode(i, weekList.contains(i.toString())))
                }
            }

            weekAdapter.refreshList(weekModeList)

            this@TimingWeekActivity.findViewById<ImageView>(R.id.vSave).setOnClickListener {
                val intent = Intent()
                weekList.clear()
                // The result follows row order, not input order, so ["3","0"] comes back as
                // ["3","7"].
                weekList.addAll(weekModeList.asSequence().filter { it.isCheck }.map { it.weekNum.toString() })
                intent.putExtra(WEEK, weekList)
                setResult(RESULT_CODE_WEEK, intent)
                finish()
            }

        }
    }

}
