/*
 * Lists the child gateways under one gateway and lets the user rename them. onCreate reads the
 * gateway id, serial and name from the extras that start writes. initView then loads the children
 * from GatewayApi into childGateway and passes them to the adapter. A row tap stores its index in
 * currentPosition and opens the rename dialog. The dialog's callback sends the new name for that
 * entry and, on success, updates the entry and redraws its row.
 */
package com.belnovio.smarthome.module.gateway

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.EditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.gateway.ChildGatewayResult
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.gateway.GatewayApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.text.TextUtils
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_gateway_list.*

class ChildGatewayActivity : BaseActivity() {
    var mAdapter: ChildGatewayAdapter = ChildGatewayAdapter(ArrayList(), this)
    var childGateway: ArrayList<ChildGatewayResult> = ArrayList()
    private var gatewayId: String? = null
    private var gatewaySn: String? = null
    // Index of the row being renamed; it stays -1 until a row tap sets it, and that tap is the
    // only place the dialog is shown from.
    private var currentPosition: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_list)
        gatewayId = intent.getStringExtra(GATEWAY_ID)
        gatewaySn = intent.getStringExtra(GATEWAY_SN)
        vTitle.text = intent.getStringExtra(GATEWAY_NAME)
        initView()
    }


    // Built on the first row tap and then reused for every later rename.
    private val editSnDialog by lazy {
        EditTextDialog(this, "", getString(R.string.modify_child_gateway_name)) { name ->
            if (TextUtils.isEmpty(name.trim())) {
                Toast.makeText(
                    this@ChildGatewayActivity,
                    R.string.gateway_name_null,
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                val item = childGateway[currentPosition]
                GatewayApi.editChildGateWay(item.childId, name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showToast(R.string.modify_success_prompt)
                        // The local entry changes only after the server call succeeds, so a failed
                        // rename leaves the list and row as they were.
                        item.childName = name
                        mAdapter.notifyItemChanged(currentPosition)
                    }, { e -> showToast(e.localizedMessage ?: e.toString()) })
            }

        }
    }

    private fun initView() {
        vUpdate.visibility = View.GONE
        vGatewayList.layoutManager = LinearLayoutManager(vGatewayList.context)
        vGatewayList.adapter = mAdapter
        // The child list is requested only when a serial was passed in, and the request is
        // unsubscribed when the activity is destroyed.
        gatewaySn?.let {
            GatewayApi.childGatewayList(gatewayId!!, it, MyUser.i_unionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({ list ->
                    childGateway.clear()
                    // childGateway is cleared and refilled, so its indices line up with the rows
                    // built from refreshList and the positions that row taps emit.
                    childGateway.addAll(list.list)
                    mAdapter.refreshList(childGateway)
                }, { e -> showToast(e.localizedMessage ?: e.toString()) })

        }
        mAdapter.itemClick()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                currentPosition = it
                // Prefills the dialog's text field with the tapped entry's current name.
                editSnDialog.vName.setText(childGateway[currentPosition].childName)
                editSnDialog.show()

            }
    }

    override fun onDestroy() {
        childGateway.clear()
        super.onDestroy()
    }

    companion object {
        private const val GATEWAY_ID = "gateway_id"
        private const val GATEWAY_SN = "gateway_sn"
        private const val GATEWAY_NAME = "gateway_name"


        /**
         * Writes the three extras that onCreate reads back under the same keys.
         */
        fun start(context: Context, gatewayId: String, gatewayName: String, gatewaySn: String) {
            start(ChildGatewayActivity::class, context) {
                putExtra(GATEWAY_ID, gatewayId)
                putExtra(GATEWAY_NAME, gatewayName)
                putExtra(GATEWAY_SN, gatewaySn)
            }
        }
    }

}
