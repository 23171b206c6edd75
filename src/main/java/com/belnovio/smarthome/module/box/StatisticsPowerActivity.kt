/*
 * Shows a box's electricity use for the current month, the previous month and the year so far,
 * both as totals and as one row per route. onCreate reads the box's mac from the launch intent and
 * loads the routes with the realtime call. Only after the routes arrive does getPower ask for the
 * year's monthly figures. getPower fills powerMap by month key, writes the three totals from the
 * records with addr 1, and passes the current and previous month lists to countPower. countPower
 * matches each route by addr and sends the rows to powerAdapter. Both requests run on the io
 * scheduler and deliver their results on the main thread.
 */
package com.belnovio.smarthome.module.box

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.box.ElectricBoxInfo
import com.belnovio.smarthome.bean.box.ElectricBoxPowerInfo
import com.belnovio.smarthome.bean.box.PowerElectricBox
import com.belnovio.smarthome.bean.box.PowerElectricBoxInfo
import com.belnovio.smarthome.socketapi.box.ElectricBoxApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

class StatisticsPowerActivity : BaseActivity() {
    /**
     * Box address taken from the intent extra MAC. The realtime call and getPower both use it with
     * !!, so the activity must be started with this extra, as start does.
     */
    private var mac: String? = null
    /**
     * Maps a month key from the power response, such as "03", to that month's readings, one per
     * addr.
     */
    private val powerMap = HashMap<String, ArrayList<PowerElectricBox>>()
    private val electricBoxInfo = ArrayList<ElectricBoxInfo>()
    private val powerAdapter = StatisticsPowerAdapter(ArrayList<ElectricBoxPowerInfo>())
    /**
     * Rows shown in the list. countPower appends to this list, so each call adds rows instead of
     * replacing them.
     */
    private val powerElectricBoxInfo = ArrayList<ElectricBoxPowerInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mac = intent.getStringExtra(MAC)
        setContentView(R.layout.activity_statistics_power)
        // countPower builds rows from the routes in electricBoxInfo, so the power is asked for
        // once they are in.
        ElectricBoxApi.getElectricBoxRealtime(mac!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<ArrayList<ElectricBoxInfo>> {
            override fun accept(result: ArrayList<ElectricBoxInfo>) {
                electricBoxInfo.addAll(result)
                mac?.let { getPower() }
            }

        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                t.printStackTrace()
            }
        })
        initRv()
    }

    private fun getPower() {
        // Request holding only the current year and the mac. This local name hides the row list
        // field of the same name.
        val powerElectricBoxInfo = PowerElectricBoxInfo()
        val calendar = Calendar.getInstance()
        powerElectricBoxInfo.year = calendar.get(Calendar.YEAR).toString()
        powerElectricBoxInfo.mac = mac!!
        // Calendar.MONTH counts from 0, so 1 is added and the result is padded to two digits to
        // match the powerMap keys. March gives 2+1=3, so "03"; November gives "11".
        val currentMonth = (calendar.get(Calendar.MONTH) + 1).let {
            return@let if (it < 10) "0$it" else it.toString()
        }
        // Previous month as a key, with the same padding. In March this is 2+1-1=2, giving "02";
        // in January it is 0, giving "00".
        val lastMonth = (calendar.get(Calendar.MONTH) + 1 - 1).let {
            return@let if (it<10) "0$it" else it.toString()
        }
        ElectricBoxApi.getPowerElextricBox(powerElectricBoxInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<HashMap<String, Any>> {
            override fun accept(result: HashMap<String, Any>) {
                for (entry in result.entries) {
                    // Each value is turned into text and parsed as a JSON list of PowerElectricBox
                    // records.
                    powerMap.put(entry.key, Json.parse(entry.value.toString()))
                }
                // The header totals use the first record whose addr is 1. If the month is absent,
                // the field shows "0.0". If the month is present but has no addr-1 record, the
                // text is left unchanged.
                val currentUserPowerInfo = powerMap.get(currentMonth)
                if (currentUserPowerInfo != null) {
                    for (i in 0 until currentUserPowerInfo.size) {
                        if (currentUserPowerInfo[i].addr == 1) {
                            findViewById<TextView>(R.id.batteryMonth).text = currentUserPowerInfo[i].electricity.toString()
                            break
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.batteryMonth).text = "0.0"
                }
                val lastUserPowerInfo = powerMap.get(lastMonth)
                if (lastUserPowerInfo != null) {
                    for (i in 0 until lastUserPowerInfo.size) {
                        if (lastUserPowerInfo[i].addr == 1) {
                            findViewById<TextView>(R.id.lastMonthPower).text = lastUserPowerInfo[i].electricity.toString()
                            break
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.lastMonthPower).text = "0.0"
                }
                // Year total adds the first addr-1 reading of each month in powerMap. For example,
                // months reading 12.5 and 7.5 give 20.0.
                var yearPower = 0.0F
                for (entry in powerMap.entries) {
                    for (i in 0 until entry.value.size) {
                        if (entry.value[i].addr == 1) {
                            yearPower += entry.value[i].electricity
                            break
                        }
                    }
                }
                findViewById<TextView>(R.id.yearPower).text = yearPower.toString()
                countPower(currentUserPowerInfo, lastUserPowerInfo)
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    private fun initRv() {
        val powerRv = findViewById<RecyclerView>(R.id.powerRv)
        powerRv.layoutManager = LinearLayoutManager(powerRv.context)
        powerRv.adapter = powerAdapter
    }

    /**
     * Builds one row per route in electricBoxInfo, in that order. If a month list is null, that
     * figure is 0.0. If a list exists but has no record for the route, the figure keeps the
     * default of ElectricBoxPowerInfo. For the current month, addr and addrName also keep their
     * defaults in that case.
     */
    private fun countPower(currentUserPowerInfo: ArrayList<PowerElectricBox>?, lastUserPowerInfo: ArrayList<PowerElectricBox>?) {
        for (i in 0 until electricBoxInfo.size) {
            val electricBoxPowerInfo = ElectricBoxPowerInfo()
            if (currentUserPowerInfo != null) {
                for (j in 0 until currentUserPowerInfo.size) {
                    if (electricBoxInfo[i].addr == currentUserPowerInfo[j].addr) {
                        electricBoxPowerInfo.addr = electricBoxInfo[i].addr
                        electricBoxPowerInfo.addrName = electricBoxInfo[i].title
                        electricBoxPowerInfo.currentMonth = currentUserPowerInfo[j].electricity
                        break
                    }
                }
            } else {
                electricBoxPowerInfo.addr = electricBoxInfo[i].addr
                electricBoxPowerInfo.addrName = electricBoxInfo[i].title
                electricBoxPowerInfo.currentMonth = 0.0F
            }
            if (lastUserPowerInfo != null) {
                for (m in 0 until lastUserPowerInfo.size) {
                    if (electricBoxInfo[i].addr == lastUserPowerInfo[m].addr) {
                        electricBoxPowerInfo.lastMonth = lastUserPowerInfo[m].electricity
                        break
                    }
                }
            } else {
                electricBoxPowerInfo.lastMonth = 0.0F
            }
            // Unlike the header total, this adds every record matching the route's addr in every
            // month, without stopping at the first.
            var yearPower = 0.0F
            for (entry in powerMap.entries) {
                for (j in 0 until entry.value.size) {
                    if (electricBoxInfo[i].addr == entry.value[j].addr) {
                        yearPower += entry.value[j].electricity
                    }
                }
            }
            electricBoxPowerInfo.yearPower = yearPower
            powerElectricBoxInfo.add(electricBoxPowerInfo)
            // The adapter is refreshed with the growing list after each row, so the list fills one
            // route at a time.
            powerAdapter.refreshList(powerElectricBoxInfo)
        }
    }


    companion object {
        /**
         * Launches the activity with the mac stored under MAC, which onCreate reads back.
         */
        fun start(context: Context, mac: String) {
            StatisticsPowerActivity::class.start(context) {
                putExtra(MAC, mac)
            }
        }

        const val MAC = "box_mac"
    }
}
