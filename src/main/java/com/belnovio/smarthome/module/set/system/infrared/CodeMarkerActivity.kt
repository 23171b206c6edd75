/*
 * Lets the user pair a physical infrared remote with a device and pick the matching code set.
 * Tapping start sends a codeMaker request for mac and dev_type on an IO thread. The returned brand
 * and model candidates fill the list on the main thread. Tapping a candidate stores it as the
 * current selection and opens an air-conditioner dialog built from it, so the code set can be
 * tried out. Commit then passes that candidate's brand, model and lid to InfraredModifyActivity.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.infrared.CodeMakerBean
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.infrared.aircondition.AirConditionDialog
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_infrared_codemarker.*

/**
 * 介绍: 对码
 */
class CodeMarkerActivity : BaseActivity() {
    // Read from the INTENT_MAC extra; both the pairing request and the trial dialog use it.
    var mac: String? = null
    var dev_type: String? = null

    private val codeMakerAdapter : CodeMakerAdapter by lazy { CodeMakerAdapter(ArrayList()) }

    // Replaced by each successful pairing response and read by position when a row is tapped, so
    // it has to hold the same items, in the same order, as the adapter.
    var codeMakerBeanList : ArrayList<CodeMakerBean> = ArrayList()
    // Stays null until a row is tapped; commit refuses to go on while it is null.
    private var currentCodeMaker : CodeMakerBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infrared_codemarker)

        intent.getStringExtra(INTENT_MAC)?.run { mac = this }
        intent.getStringExtra(INTENT_DEV_TYPE)?.run { dev_type = this }

        initialize()
    }

    private fun initialize() {
        vList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = codeMakerAdapter
        }

        codeMakerAdapter.clickListener().subscribe {
            currentCodeMaker = codeMakerBeanList[it]
            showDialog()
        }

        vStartCode.setOnClickListener {
            showWaitDialog("请按下物理遥控器,等待对码...")
            // The request is sent only when a device type was passed in.
            dev_type?.run {
                InfraredApi.codeMaker(mac!!,this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { pair->
                            if (pair.e == null){
                                pair.data?.run {
                                    // Assigned before refreshList, so a tap on any shown row
                                    // resolves to the bean at the same index.
                                    codeMakerBeanList = this
                                    codeMakerAdapter.refreshList(this)
                                    hideWaitDialog()
                                }
                            }else{
                                hideWaitDialog()
                            }
                        },
                        {
                            hideWaitDialog()
                        }
                    )
                }
            }

        vCommit.setOnClickListener {
            if (currentCodeMaker == null){
                showToast("请选择品牌型号后点击确认")
            }else{
                InfraredModifyActivity.startOnNewIntent(this,currentCodeMaker!!.brand,currentCodeMaker!!.model,currentCodeMaker!!.lid)
            }
        }
    }

    // Builds a device record with the air-conditioner type, this screen's mac and the selected
    // bean's lid, brand and model, so AirConditionDialog can work with the candidate code set
    // before it is committed.
    private fun showDialog() {
        val devListBean = DevListResult.DevListBean()
        devListBean.dev_id = "0"
        devListBean.dev_name = "test"
        devListBean.dev_type = DeviceEnum.AIR_CONDITIONER.id
        devListBean.mac = mac
        devListBean.lid = currentCodeMaker!!.lid
        devListBean.brand = currentCodeMaker!!.brand
        devListBean.model = currentCodeMaker!!.model
        val localDevInfo = LocalDevInfo(null,devListBean)

        AirConditionDialog(this,localDevInfo).show()
    }

    companion object {
        const val INTENT_MAC = "intent_mac"
        const val INTENT_DEV_TYPE = "intent_dev_type"

        /**
         * Both extras are read back in onCreate under the same keys.
         */
        fun start(context: Context, mac: String, dev_type: String) {
            CodeMarkerActivity::class.start(context) {
                putExtra(INTENT_MAC,mac)
                putExtra(INTENT_DEV_TYPE,dev_type)
            }
        }
    }
}
