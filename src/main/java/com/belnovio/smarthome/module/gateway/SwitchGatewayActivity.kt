/*
 * Shows the user's gateways in a list and lets them switch the current gateway, rename it, or open
 * its child gateways. The gateway list is fetched first, and currentPosition is set to the row
 * whose sn matches the cached gateway. Only then is the signal requested, and it is written to
 * that row. Tapping a row switches to that gateway, updates the cache, notifies the two
 * screen-level emitters and closes the activity. gatewayList and currentPosition are shared by the
 * tap, rename and signal handlers, and all of them index the list through currentPosition.
 */
package com.belnovio.smarthome.module.gateway

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.EditTextDialog
import com.belnovio.smarthome.bean.gateway.GatewayResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SwitchGatewayActivity : BaseActivity() {

    private val gateWayAdapter = GatewayAdapter(arrayListOf(), this)
    private val gatewayList = arrayListOf<GatewayResult>()
    /**
     * Index into gatewayList of the current or last-tapped gateway; -1 means no row has been
     * matched or tapped yet.
     */
    private var currentPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_list)
        initialize()
    }

    private fun initialize() {
        UserHomeCache.gatewayInfo?.let {
            // Only levels "1" and "2" show the rename button. If gatewayInfo is null, the button
            // keeps the visibility set in the layout.
            if (it.user_info.level != null && (it.user_info.level == "1" || it.user_info.level == "2")) {
                findViewById<TextView>(R.id.vUpdate).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.vUpdate).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.vUpdate).setOnClickListener {
            // Without a current row there is nothing to rename.
            if (currentPosition == -1) return@setOnClickListener
            val result = gatewayList[currentPosition]
            editSnDialog.vName.setText(result.gwName)
            editSnDialog.show()
        }
        findViewById<RecyclerView>(R.id.vGatewayList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = gateWayAdapter
        }

        gateWayAdapter.clickListener()
            .flatMap {
                // This is set as soon as a row is tapped, before the switch answers, so later
                // rename and redraw calls use the tapped row.
                currentPosition = it
                val result: GatewayResult = gatewayList[it]
                // A failed switch (its message is already shown) ends only this tap, not the taps
                // after it.
                GatewayApi.switchSn(result.sn).onErrorResumeNext(Observable.empty())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // Both the old and new rows are redrawn so that only the new one shows as
                // selected.
                var previousSelected = gateWayAdapter.seleted
                gateWayAdapter.seleted = currentPosition

                gateWayAdapter.notifyItemChanged(previousSelected)
                gateWayAdapter.notifyItemChanged(gateWayAdapter.seleted)
                DeviceFragment.switchSnObservableEmitter?.onNext(true)
                // The cache receives the switch result together with the sn of the tapped row.
                UserHomeCache.switchGateway(it, gatewayList[currentPosition].sn)
                // A gw_state of "1" picks the online label; any other value picks the offline
                // label.
                showToast("${it.gw_info.gw_name}网关状态${if (it.gw_info.gw_state == "1") "在线" else "离线"}")
                MainActivity.chooseSnObservableEmitter?.onNext(true)
                finish()
            }

        gateWayAdapter.clickChildGateway()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                // Opens the child gateway screen for the tapped row, using its gwId, gwName and
                // sn.
                ChildGatewayActivity.start(this, gatewayList[it].gwId, gatewayList[it].gwName, gatewayList[it].sn)
            }

        GatewayApi.getList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                gatewayList.clear()
                gatewayList.addAll(it)
                gateWayAdapter.refreshList(it)
                // Stops at the first row whose sn matches the cached sn_number. If none matches,
                // currentPosition keeps its earlier value.
                for (i in 0 until it.size) {
                    if (it[i].sn == UserHomeCache.gatewayInfo?.sn_number) {
                        currentPosition = i
                        break
                    }
                }
                // Requested only after the list has loaded, so the signal can be stored on the
                // matched row.
                GatewayApi.gateWaySignal()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // the current gateway may be missing from the list
                        if (currentPosition == -1) return@subscribe
                        gatewayList[currentPosition].signal = it
                        gateWayAdapter.setGateWaySignal(it, currentPosition)
                        gateWayAdapter.notifyItemChanged(currentPosition)
                    })
            }
    }

    override fun onDestroy() {
        gatewayList.clear()
        super.onDestroy()
    }

    /**
     * Created on the first rename tap and reused after that. It reads currentPosition each time it
     * is confirmed.
     */
    private val editSnDialog: EditTextDialog by lazy {
        EditTextDialog(this, "", "修改网关名称", { name ->
            if (TextUtils.isEmpty(name.trim())) {
                Toast.makeText(this, R.string.gateway_name_null, Toast.LENGTH_SHORT).show()
                return@EditTextDialog
            }
            val result = gatewayList[currentPosition]
            GatewayApi.editGwName(result.sn, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showToast(R.string.modify_success_prompt)
                    // The row object is updated in place, so redrawing one item shows the new name
                    // without reloading the list.
                    result.gwName = name
                    gateWayAdapter.notifyItemChanged(currentPosition)
                }
        })
    }
}
