/*
 * Lets the user pick days of the week and returns them to the caller as an activity result.
 * weekList turns each entry of the wifi_customize_week array into a CustomizeInfo with a 1-based
 * weekDayIndex, and WiFiCustomizeAdapter shows these entries and records taps in its weekSelect
 * list. On OK, the selected days are sorted by index, put under the "week" extra and returned with
 * RESULT_OK. With no day selected, a toast appears and the screen stays open. start opens the
 * screen through startForResult and gives back an Observable of the result.
 */
package com.belnovio.smarthome.module.wifi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrarix.sourdough.context.startForResult

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.wifi.CustomizeInfo

import io.reactivex.Observable

import rx_activity_result2.Result

class WiFiCustomizeActivity : BaseActivity() {

    companion object {
        private const val WEEK_SELECT = "week"

        fun start(context: Context): Observable<Result<Activity>> {
            return WiFiCustomizeActivity::class.startForResult(context as Activity) {}
        }
    }


    private var mWiFiAdapter: WiFiCustomizeAdapter? = null

    /**
     * Built once on first use; the third array entry, for example, gets weekDayIndex 3.
     */
    private val weekList by lazy {
        val weeks = resources.getStringArray(R.array.wifi_customize_week)
        val list: ArrayList<CustomizeInfo> = ArrayList()
        weeks.forEachIndexed { index: Int, w: String ->
            val info = CustomizeInfo()
            info.weekDay = w
            info.weekDayIndex = index + 1
            list.add(info)
        }
        return@lazy list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_customize)
        initView()
    }

    private fun initView() {
        mWiFiAdapter = WiFiCustomizeAdapter(this, weekList)
        findViewById<RecyclerView>(R.id.vWiFiCustomizeRv).apply {
            layoutManager = LinearLayoutManager(this@WiFiCustomizeActivity)
            adapter = mWiFiAdapter
        }

        findViewById<TextView>(R.id.vWiFiTimeOk).setOnClickListener {
            val list = arrayListOf<CustomizeInfo>()
            // weekSelect keeps tap order, so the sort puts the days back in week order; tapping
            // index 5 and then 2 returns [2, 5].
            list.addAll(mWiFiAdapter!!.weekSelect.sortedBy { it.weekDayIndex })
            if (list.isEmpty()) {
                showToast(R.string.please_select_date_timing)
            } else {
                val intent = Intent()
                intent.putExtra(WEEK_SELECT, list)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
