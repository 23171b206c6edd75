/*
 * Shows the switches of one metering box in a three-column grid, keeps a bottom panel filled with
 * one selected switch's readings, and sends open or close commands for one switch or all of them.
 * The box passed in the intent supplies the mac that every request uses. initData fetches the live
 * list, refreshes the adapter and the local copy, and repaints the panel for the stored index.
 * Adapter clicks repaint the panel and update that index, and each successful switch command calls
 * initData again at once.
 */
package com.belnovio.smarthome.module.box

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.box.CmdConfigInfo
import com.belnovio.smarthome.bean.box.ControlElectricBoxInfo
import com.belnovio.smarthome.bean.box.ElectricBoxInfo
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import com.belnovio.smarthome.socketapi.box.ElectricBoxApi

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_electric_box.*

import java.util.concurrent.TimeUnit

/**
 * 电表箱
 */
class ElectricBoxActivity : BaseActivity() {

    /**
     * Read once in onCreate; while null, initData does nothing, and switch dereferences it with !!
     * so it must be set before any command.
     */
    private var electricBoxResult: ElectricBoxResult? = null
    /**
     * Index of the switch shown in the bottom panel, kept across polls so a refresh repaints the
     * same entry.
     */
    private var positionIndex = 0

    /**
     * Copy of the last fetched list, cleared and refilled on each successful fetch; this is what
     * the edit screen receives.
     */
    private val electricBoxInfo = ArrayList<ElectricBoxInfo>()

    internal var electricBoxAdapter = ControlElectricBoxAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electric_box)
        electricBoxResult = intent.getSerializableExtra(ELECTRIC_BOX) as ElectricBoxResult?

        electricBoxRv.layoutManager = GridLayoutManager(electricBoxRv.context, 3)
        electricBoxRv.adapter = electricBoxAdapter

        // Item clicks repaint the panel and store the index, so the next poll keeps showing the
        // chosen switch.
        electricBoxAdapter.clickItemListener().subscribe { setBottomLayout(it) }
        electricBoxAdapter.clickItemIndexListener().subscribe { positionIndex = it }

        // The title uses the last four characters of the mac, for example a mac ending in "A1B2"
        // yields "A1B2".
        electricBoxTop.findViewById<TextView>(R.id.vTitle).text =
                getString(R.string.smart_electric_box, electricBoxResult?.mac?.let { it.substring(it.length - 4, it.length) })
        initData()

        btnElectric.setOnClickListener {
            val electricBoxInfo = btnElectric.tag as ElectricBoxInfo
            // When isOc is set the offered action is close, otherwise open; the prompt text
            // follows the same choice.
            var state = OPEN
            var prompt = getString(R.string.turn_on_switch, electricBoxInfo.title)
            if (electricBoxInfo.isOc) {
                state = CLOSE
                prompt = getString(R.string.shut_down_switch, electricBoxInfo.title)
            } else {
                state = OPEN
                prompt = getString(R.string.turn_on_switch, electricBoxInfo.title)
            }

            // The command is only sent after the user confirms, and it targets the single address
            // taken from the button tag.
            ConfirmDialog(this, prompt) { switch(state, electricBoxInfo.addr.toString()) }.dialog.show()
        }
        // The first refresh runs at once via initData() above, polling starts 5 s later and then
        // repeats every 5 s; both are bound to the lifecycle.
        Observable.timer(5000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    Flowable.interval(0, 5, TimeUnit.SECONDS)
                            .compose(bindToLifecycle())
                            .subscribe { initData() }
                }

        layoutOpen.setOnClickListener {
            val list = electricBoxAdapter.list
            if (list != null && list.size > 0) {
                // Addresses are joined with a leading comma that substring(1) then drops;
                // addresses 3 and 7 build ",3,7" and send "3,7".
                var addrs = ""
                for (electricBoxInfo in list) {
                    addrs += "," + electricBoxInfo.addr
                }
                val prompt = getString(R.string.all_turn_on_switch)
                ConfirmDialog(this, prompt) {
                    switch(OPEN, addrs.substring(1))
                }.dialog.show()
            }
        }

        layoutClose.setOnClickListener {
            val list = electricBoxAdapter.list
            if (list != null && list.size > 0) {
                var addrs = ""
                for (electricBoxInfo in list) {
                    addrs += "," + electricBoxInfo.addr
                }
                val prompt = getString(R.string.all_shut_down_switch)
                ConfirmDialog(this, prompt) {
                    switch(CLOSE, addrs.substring(1))
                }.dialog.show()
            }
        }

        // Passes the local copy, so the edit screen sees the list as of the last successful fetch.
        vEditElectric.setOnClickListener { EditElectricBoxActivity.start(this, electricBoxInfo) }
    }


    /**
     * Runs the request on the io scheduler and handles the result on the main thread; errors are
     * ignored, so a failed poll leaves the screen unchanged.
     */
    internal fun initData() {
        if (electricBoxResult != null) {
            ElectricBoxApi.getElectricBoxRealtime(electricBoxResult!!.mac)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                        electricBoxInfo.clear()
                        // With an empty list the panel is left as it was. If the stored index is
                        // past the end, the first entry is shown; for example, index 5 with 3
                        // entries shows list[0], and the stored index is kept.
                        if (list.isEmpty()) {
                        } else if (positionIndex > list.size - 1) {
                            setBottomLayout(list[0])
                        } else {
                            setBottomLayout(list[positionIndex])
                        }
                        electricBoxAdapter.refreshList(list)
                        electricBoxInfo.addAll(list)
                    }, {})
        }
    }

    /**
     * Fills the panel from one entry and picks the button image and labels by isOc.
     */
    private fun setBottomLayout(electricBoxInfo: ElectricBoxInfo) {
        val bottomElectricBox = findViewById<RelativeLayout>(R.id.electricBoxBottom)
        bottomElectricBox.visibility = View.VISIBLE
        VoltageValue.text = electricBoxInfo.av.toString()   //交流电压
        CurrentValue.text = electricBoxInfo.aa.toString()   //交流电流
        PowerValue.text = electricBoxInfo.aw.toString()     //交流功率
        electricEnergy.text = electricBoxInfo.power.toString()   //瞬时功率
        temperature.text = electricBoxInfo.at.toString() //环境温度
        // The tag lets the single-switch button act on exactly the entry the panel shows.
        btnElectric.tag = electricBoxInfo
        if (electricBoxInfo.isOc) {
            findViewById<RelativeLayout>(R.id.btnElectric).setBackgroundResource(R.drawable.electric_close_img)
            findViewById<TextView>(R.id.electricOpen).setText(R.string.electric_close_string)
            electricBoxName.text = getString(R.string.electric_open_close_open_string, electricBoxInfo.title)
        } else {
            findViewById<RelativeLayout>(R.id.btnElectric).setBackgroundResource(R.drawable.electric_open_img)
            findViewById<TextView>(R.id.electricOpen).setText(R.string.electric_open_string)
            electricBoxName.text = getString(R.string.electric_open_close_close_string, electricBoxInfo.title)
        }
    }


    /**
     * 开关操作
     */
    internal fun switch(state: String, addrs: String) {
        // Builds an OCSWITCH request whose value1 is the open or close state and whose value2
        // holds the comma-separated addresses.
        val controlElectricBoxInfo = ControlElectricBoxInfo()
        controlElectricBoxInfo.mac = electricBoxResult!!.mac
        controlElectricBoxInfo.cmd = OCSWITCH
        val cmdConfigInfo = CmdConfigInfo()
        cmdConfigInfo.value1 = state
        cmdConfigInfo.value2 = addrs
        controlElectricBoxInfo.cmd_config = cmdConfigInfo
        ElectricBoxApi.controlElectricBoxRealtime(controlElectricBoxInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> initData() }, {})


    }


    companion object {
        const val ELECTRIC_BOX = "electric_box"
        private const val OCSWITCH = "OCSWITCH"
        private const val OPEN = "open"
        private const val CLOSE = "close"

        /**
         * Puts the box result into the intent under ELECTRIC_BOX, where onCreate reads it back.
         */
        fun start(context: Context, electricBoxResult: ElectricBoxResult) {
            ElectricBoxActivity::class.start(context) {
                putExtra(ELECTRIC_BOX, electricBoxResult)
            }
        }
    }


}
