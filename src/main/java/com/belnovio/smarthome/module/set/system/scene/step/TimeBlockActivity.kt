/*
 * Lets the user edit a list of time ranges and returns that list to the caller. The list passed in
 * the TIME_LIST extra seeds timeList. The dialog appends entries, and the adapter's delete events
 * remove them. After every change, timeList is pushed back into the adapter. Both the back key and
 * the title's return button put the list into the result before the screen closes.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.context.startForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.module.set.system.scene.dialog.TimeBlockViewDialog
import io.reactivex.Observable
import java.util.ArrayList
import rx_activity_result2.Result

class TimeBlockActivity : BaseActivity() {

    /**
     * Starts empty and always shows timeList, because every change to timeList is followed by
     * refreshList.
     */
    private val timeAdapter = TimeAdapter(ArrayList())

    private val timeList = ArrayList<String>()

    /**
     * Created only when first shown. The hour and minute values are joined without padding, so 8,
     * 5, 17, 30 becomes "8:5-17:30".
     */
    private val timeDialog: TimeBlockViewDialog by lazy {
        TimeBlockViewDialog(this) { dialog, starth, startm, endh, endm ->
            val time = "$starth:$startm-$endh:$endm"
            timeList.add(time)
            timeAdapter.refreshList(timeList)
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is absent, timeList stays empty.
        intent.getStringArrayListExtra(TIME_LIST)?.apply {
            timeList.addAll(this)
        }

        setContentView(R.layout.activity_step_time)
        initialize()
        val title = findViewById<TitleLayout>(R.id.vTimeTitle)
        title.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            setActivityResult()
            finish()
        }

    }

    private fun setActivityResult() {
        // Result code 10 is fixed, and the caller must check for this value. The whole current
        // list is sent, even if it is empty.
        setResult(10, Intent().apply { putExtra(TIME_LIST, timeList) })
    }

    override fun onBackPressed() {
        setActivityResult()
        super.onBackPressed()
    }


    private fun initialize() {
        val vTimeList = findViewById<RecyclerView>(R.id.vTimeList).apply {
            layoutManager = LinearLayoutManager(context)
        }
        vTimeList.adapter = timeAdapter
        timeAdapter.refreshList(this.timeList)
        // Emits the position of the tapped item, which is removed from timeList at that same
        // index.
        timeAdapter.deleteListener().subscribe {
            this.timeList.removeAt(it)
            timeAdapter.refreshList(this.timeList)
        }

        findViewById<ImageView>(R.id.vAddTime).setOnClickListener { timeDialog.show() }

    }

    companion object {

        const val TIME_LIST = "time_list"

        /**
         * A null list adds no extra, so the screen opens with an empty list.
         */
        fun startForResult(activity: Activity, timeList: ArrayList<String>?): Observable<Result<Activity>> = TimeBlockActivity::class.startForResult(activity) {
            timeList?.let {
                putExtra(TIME_LIST, it)
            }
        }

    }
}
