/*
 * Steps the user through an air-conditioner brand's code libraries to find one that works with an
 * infrared device. onCreate reads the brand id, device MAC and brand name from the intent and
 * fetches the brand's library list. The left and right buttons move a 1-based index through that
 * list. Tapping the brand image sends a fixed test command through the selected library and
 * enables the next button, which opens an air-conditioner dialog for that library.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.infrared.SmartBrandLibResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.module.device.infrared.aircondition.AirConditionDialog
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.infrared.InfraredApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 描述：智能匹配界面
 */
class SmartMatchingActivity : BaseActivity(), OnKeyNumClickListener {
    /*品牌码库*/
    private var brandId: String? = null
    /** 设备码*/
    private var mac: String? = null
    /**
     * Fixed command payload sent with each test, passed unchanged to DeviceCmdApi.cmdAirCondition.
     */
    private val testCmd = "19010100010102"
    /*码库数量*/
    private var libCount = 0
    /*具体码库id(lid)*/
    private var lid: String? = null
    /*当前码库序号*/
    private var indexLib = 1
    /*类型*/
    private var model: String = "kt"
    /* 品牌 */
    private var brandName: String? = null
    /*码库列表*/
    private val libList = ArrayList<String>()
    /*空调详情*/
    private var airConditionDialog: AirConditionDialog? = null

    companion object {
        /*brand_id*/
        private const val BRAND_ID = "brand_id"
        /** 设备MAC地址 */
        private const val DEVICE_MAC = "device_mac"
        /*设备品牌*/
        private const val BRAND_NAME = "brand_name"

        /**
         * 跳转
         * @param brand 品牌
         * @param brandId brandID
         * @param mac device_mac
         */
        fun start(brand: String, brandId: String, mac: String, context: Context) {
            // onCreate reads these keys back and asserts the brand id is non-null, so a launch
            // without BRAND_ID fails there.
            SmartMatchingActivity::class.start(context) {
                putExtra(BRAND_ID, brandId)
                putExtra(DEVICE_MAC, mac)
                putExtra(BRAND_NAME, brand)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_matching)
        brandId = intent.getStringExtra(BRAND_ID)
        mac = intent.getStringExtra(DEVICE_MAC)
        brandName = intent.getStringExtra(BRAND_NAME)

        // The request runs on the io scheduler and delivers its result on the main thread; binding
        // to DESTROY drops the result if the screen closes first.
        InfraredApi.getSmartBrandCount(brandId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {libResult->
                model = libResult.model
                // libList feeds setViewData, while initViews sets the library count and the first
                // lid.
                libResult.lidList?.let { libList.addAll(it) }
                initViews(libResult)
            }
        //上一个
        findViewById<ImageView>(R.id.leftBtn).setOnClickListener {
            // indexLib is 1-based, so at 1 there is no previous library; from 3 it goes to 2, and
            // setViewData picks libList[1].
            if (indexLib < 2)
                return@setOnClickListener
            indexLib -= 1
            setViewData()
        }
        //下一个
        findViewById<ImageView>(R.id.rightBtn).setOnClickListener {
            // With 4 libraries, index 4 is the last; with none, libCount stays 0 and this button
            // does nothing.
            if (indexLib >= libCount)
                return@setOnClickListener
            indexLib += 1
            setViewData()
        }
        findViewById<ImageView>(R.id.imageBrand).setOnClickListener {
            if (lid == null)
                return@setOnClickListener
            // The next button is enabled only after a test is sent for the current library;
            // setViewData disables it again whenever the index changes.
            findViewById<TextView>(R.id.textNext).isEnabled = true
            findViewById<TextView>(R.id.textNext).alpha = 1f
            cmd()
        }
        findViewById<TextView>(R.id.textNext).setOnClickListener {
            // lid is non-null here because the button is enabled only after the lid check above;
            // brand and model are passed empty.
            showDialog(lid!!, "", "")
        }
    }

    /**
     * 设置界面数据UI初始化
     */
    private fun initViews(libResult: SmartBrandLibResult) {
        findViewById<TextView>(R.id.brandLibText).text =
                if (libResult.lidList != null && libResult.lidList.isNotEmpty()) {
                    // Sets libCount and the first lid while choosing the label; a null or empty
                    // list leaves libCount at 0.
                    libCount = libResult.lidList.size
                    lid = libResult.lidList[0]
                    getString(R.string.brand_lib_count, libResult.lidList.size.toString())
                } else {
                    getString(R.string.brand_lib_count, "0")
                }
        setViewData()
    }

    private fun setViewData() {
        // getOrNull maps index 1 to libList[0] and yields null for an empty list, which turns the
        // image tap into a no-op.
        lid = libList.getOrNull(indexLib - 1)
        findViewById<TextView>(R.id.textNext).isEnabled = false
        findViewById<TextView>(R.id.textNext).alpha = 0.5f
        findViewById<TextView>(R.id.testCount).text =
            getString(R.string.test_button_count, "$indexLib/$libCount")
    }

    override fun onDestroy() {
        libList.clear()
        super.onDestroy()
    }

    private fun showDialog(lid: String, brand: String, model: String) {
        val devListBean = DevListResult.DevListBean()
        // Builds a placeholder device record with a fixed id and name so the dialog can drive the
        // tested library on this MAC.
        devListBean.dev_id = "0"
        devListBean.dev_name = "test"
        devListBean.dev_type = DeviceEnum.AIR_CONDITIONER.id
        devListBean.mac = mac
        devListBean.lid = lid
        devListBean.brand = brand
        devListBean.model = model
        val data = LocalDevInfo(null, devListBean)
        // One dialog is reused: it is created on first use with this activity as its key listener,
        // and later only given new data.
        if (airConditionDialog == null) {
            airConditionDialog =
                AirConditionDialog(
                    this,
                    data
                )
            airConditionDialog?.onKeyNumClickListener = this
        } else {
            airConditionDialog?.setData(data)
        }
        airConditionDialog?.setShowUI()
        airConditionDialog?.show()
    }

    /**发送测试指令
     */
    private fun cmd() {
        // Nothing is sent while no library is selected; both the success and error results are
        // ignored.
        lid?.let {
            DeviceCmdApi.cmdAirCondition(
                mac!!,
                it,
                "0",
                DeviceEnum.AIR_CONDITIONER.id,
                testCmd
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
        }
    }

    /*按键事件*/
    override fun onClick(cmd: String, view: View?) {
        // Ignores which key was pressed; brandName and lid must already be set, or the non-null
        // assertions throw.
        InfraredModifyActivity.startOnNewIntent(this, brandName!!, model, lid!!)
    }
}
