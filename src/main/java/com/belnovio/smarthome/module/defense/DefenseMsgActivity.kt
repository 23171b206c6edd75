/*
 * Shows one device's messages of a chosen kind, grouped into one row per calendar day with the
 * newest day first. onCreate reads the device id and message kind from the intent, sets the title
 * and list, and loads page "1". The "more" button requests page "2". Each result is bucketed by
 * day in setResultListToDateMsg, reversed, and handed to DefenseMsgDateAdapter. A scroll listener
 * tracks the list's offset and shows a back-to-top button.
 */
package com.belnovio.smarthome.module.defense

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.message.MsgResult
import com.belnovio.smarthome.socketapi.message.MsgListApi
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_defense_msg.*
import java.text.SimpleDateFormat

class DefenseMsgActivity : BaseActivity() {
    companion object {
        const val DEV_ID = "dev_id"
        const val INTENT_TYPE = "intent_type"
        const val TYPE_DEFENSE = 0
        const val TYPE_SCENE = 1
        const val TYPE_DOOR = 2
        const val TYPE_TIME = 3
        /**
         * The defaults "0" and TYPE_DEFENSE are the same fallbacks that onCreate and loadMessage
         * use when an extra is absent.
         */
        fun start(context: Context, dev_id: String = "0", type: Int = TYPE_DEFENSE) {
            DefenseMsgActivity::class.start(context) {
                putExtra(DEV_ID, dev_id)
                putExtra(INTENT_TYPE, type)
            }
        }
    }

    private val defenseMsgAdapter: DefenseMsgDateAdapter = DefenseMsgDateAdapter(arrayListOf())
    var devId: String? = null
    var type: Int = TYPE_DEFENSE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_defense_msg)
        // devId is only assigned when the extra exists; otherwise it stays null and loadMessage
        // sends "0".
        intent.getStringExtra(DEV_ID)?.let { devId = it }
        type = intent.getIntExtra(INTENT_TYPE, TYPE_DEFENSE)
        initliza()

        moreMessage.setOnClickListener {
            loadMessage("2")
        }
        vList.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The offset is a running sum of dy, so scrolling up lowers it again.
                scrollY += dy
                if (scrollY > 1500){
                    backTop.visibility = View.VISIBLE
                }
            }
        })
        backTop.setOnClickListener {
            // The same threshold as the scroll listener, so a tap only acts when the list is more
            // than 1500 px from the top.
            if (scrollY > 1500){
                vList.scrollToPosition(0)
                scrollY = 0
                backTop.visibility = View.GONE
            }
        }
    }

    var scrollY = 0
    private fun initliza() {
        // Any unknown type falls back to the defense title, just as loadMessage falls back to the
        // defense API.
        layoutTitle.findViewById<TextView>(R.id.vTitle).text = when (type) {
            TYPE_DEFENSE -> resources.getString(R.string.defense_msg_title)
            TYPE_SCENE -> resources.getString(R.string.message_title_scene)
            TYPE_DOOR -> resources.getString(R.string.message_title_door_lock)
            TYPE_TIME -> resources.getString(R.string.message_title_time)
            else -> resources.getString(R.string.defense_msg_title)
        }
        vList.adapter = defenseMsgAdapter
        vList.layoutManager = LinearLayoutManager(vList.context)
        loadMessage("1")
    }

    private fun loadMessage(str: String) {
        showWaitDialog()
        when (type) {
            TYPE_SCENE -> MsgListApi.getSceneMsgList(str, devId ?: "0")
            TYPE_DOOR -> MsgListApi.getDoorLockMsgList(str, devId ?: "0")
            TYPE_TIME -> MsgListApi.getTimeMsgList(str, devId ?: "0")
            else -> MsgListApi.getDefenseMsgList(str, devId ?: "0")
        }.observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The wait dialog is closed here on success and by subscribe's error callback on
                // failure.
                hideWaitDialog()
                val data = setResultListToDateMsg(it.msg_list)
                // Days come back sorted oldest first, so reversing puts the newest day at the top.
                data.reverse()
                // Clears the adapter's expanded-row index before the new rows are shown.
                defenseMsgAdapter.setOpened()
                defenseMsgAdapter.refreshList(data)
            }.subscribe({}, { hideWaitDialog() })
    }

    private fun setResultListToDateMsg(data: ArrayList<MsgResult.MsgListBean>): ArrayList<DateMsg> {
        val resultMap = LinkedHashMap<String, ArrayList<MsgResult.MsgListBean>>()
        for (msg in data) {
            // create_time holds epoch seconds as a string; multiplying by 1000 gives the
            // milliseconds SimpleDateFormat expects.
            val time = msg.create_time.toLong() * 1000
            val day = SimpleDateFormat("yyyy-MM-dd").format(time)
            // Messages on the same day share one bucket, so five messages across two days give two
            // DateMsg entries.
            resultMap.getOrPut(day) { arrayListOf() }.add(msg)
        }
        return ArrayList<DateMsg>(resultMap.size).apply {
            for ((k, v) in resultMap) {
                add(DateMsg().apply {
                    date = k
                    msg_list = v
                })

            }
            if (size > 1)
                // Sorts ascending by the parsed day, because the LinkedHashMap keeps only
                // first-seen order.
                sortBy { SimpleDateFormat("yyyy-MM-dd").parse(it.date).time }
        }
    }
}
