/*
 * Lets the user pick a model of an infrared device for a given brand and device type, then sends
 * them to a TV remote, an air-conditioner test dialog or the modify screen. onCreate reads brand,
 * type and mac from the launch extras before building the views. If brand and type are both
 * non-empty, the model list is fetched on the io scheduler, tagged with first letters, sorted with
 * PinyinComparator and shown with section titles. A side bar scrolls to a letter's first item. The
 * model and lid fields are written by air-conditioner item taps and read later by vCodeMaker and
 * onClick.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.PinyinComparator
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.PinyinUtils
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.TitleItemDecoration
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.infrared.BrandTypeResult
import com.belnovio.smarthome.bean.infrared.BrandTypeSortModel
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.module.device.infrared.aircondition.AirConditionDialog
import com.belnovio.smarthome.module.device.infrared.tv.TvRemoteActivity
import com.belnovio.smarthome.socketapi.infrared.InfraredApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_brand_model_choose.*

import java.util.ArrayList
import java.util.Collections

class BrandModelChooseActivity : BaseActivity(), OnKeyNumClickListener{
    var brand: String = ""
    var dev_type: String = ""
    var mac: String = ""
    var lid:String = ""
    var model:String = ""
    private var mAdapter: BrandTypeSortAdapter? = null
    /**
     * Null until the fetch succeeds; it is the same sorted list handed to the adapter, so a click
     * position indexes the tapped item.
     */
    private var mDateList: List<BrandTypeSortModel>? = null

    private var mComparator: PinyinComparator? = null
    private var mDecoration: TitleItemDecoration? = null
    private var manager: LinearLayoutManager? = null
    private var mModelDisposable: Disposable? = null

    companion object {
        const val INTENT_BRAND = "intent_brand"
        const val INTENT_TYPE = "intent_type"
        const val INTENT_MAC = "intent_mac"

        /**
         * Puts brand, device type and mac under the keys that onCreate reads back.
         */
        fun startForResult(context: Context,brand:String,dev_type:String,mac:String) {
            BrandModelChooseActivity::class.start(context) {
                putExtra(INTENT_BRAND, brand)
                putExtra(INTENT_TYPE, dev_type)
                putExtra(INTENT_MAC, mac)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_model_choose)
        // Missing extras become empty strings, and an empty brand or type skips the model fetch.
        brand = intent.getStringExtra(INTENT_BRAND) ?: ""
        dev_type = intent.getStringExtra(INTENT_TYPE) ?: ""
        mac = intent.getStringExtra(INTENT_MAC) ?: ""
        initViews()
    }

    override fun onDestroy() {
        mModelDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Built lazily on the first non-air-conditioner vCodeMaker tap, so brand has already been read
     * from the intent; the callback opens the modify screen with an empty lid.
     */
    private val inputDialog by lazy {
        BrandTypeInputDialog(this,brand){ brand,pic ->
            InfraredModifyActivity.startOnNewIntent(this,brand,pic,"")
        }
    }

    private fun initViews() {
        // The label depends on whether the type is the air conditioner, but the button starts
        // hidden.
        vCodeMaker.text = if (dev_type == DeviceEnum.AIR_CONDITIONER.id) "确认" else "添加"
        vCodeMaker.visibility = View.GONE
        vCodeMaker.setOnClickListener {
            if (dev_type== DeviceEnum.AIR_CONDITIONER.id){
                // Uses the model and lid stored by the last air-conditioner item tap; both stay
                // empty until then.
                InfraredModifyActivity.startOnNewIntent(this,brand,model,lid)
            }else{
                inputDialog.dialog.show()
            }
        }

        mComparator = PinyinComparator()
        sideBar.setOnTouchLetterChangeListener { letter: String ->
            //该字母首次出现的位置
            val position = mAdapter!!.getPositionForSection(letter[0].code)
            // A result of -1 means no item starts with that letter, so the list stays where it is.
            if (position != -1) {
                manager!!.scrollToPositionWithOffset(position, 0)
            }
        }
        manager = LinearLayoutManager(this)
        manager!!.orientation = LinearLayoutManager.VERTICAL
        rvList.layoutManager = manager
        mAdapter = BrandTypeSortAdapter(ArrayList<BrandTypeSortModel>())

        rvList.adapter = mAdapter
        // Taps are handled on the main thread because the handler starts activities and shows
        // dialogs.
        mAdapter!!.clickItemListener().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Consumer<Int> {
            override fun accept(position: Int?) {
                val bean = mDateList!![position!!]
                // Air conditioners open the test dialog here, TVs open the remote, and every other
                // type goes straight to the modify screen.
                if (dev_type==DeviceEnum.AIR_CONDITIONER.id){
                    model = bean.data.model
                    lid = bean.data.lid
                    // Storing model and lid first lets vCodeMaker and onClick reuse this selection
                    // after the dialog opens.
                    showDialog(lid,brand,model)
                }else if (dev_type==DeviceEnum.TV.id){
                    TvRemoteActivity.startForResult(this@BrandModelChooseActivity,brand,bean.data.model,bean.data.lid,dev_type, mac).subscribe()
                } else{
                    InfraredModifyActivity.startOnNewIntent(this@BrandModelChooseActivity,brand,bean.data.model,bean.data.lid)
                }
            }
        })

        // Both values go into the query, so no request is sent without them.
        if (brand.isNotEmpty() && dev_type.isNotEmpty()) {
            mModelDisposable = InfraredApi.getBrandModel(brand,dev_type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
            ).subscribe(object: Consumer<List<BrandTypeResult>> {
                override fun accept(brandTypes: List<BrandTypeResult>?) {
                    mDateList = filledData(brandTypes!!)
                    //根据a-z进行排序源数据
                    Collections.sort(mDateList, mComparator)
                    mAdapter!!.refreshData(mDateList!!)
                    // The decoration is built from the sorted list, so its headers line up with
                    // the adapter rows.
                    mDecoration = TitleItemDecoration(this@BrandModelChooseActivity, mDateList)
                    rvList.addItemDecoration(mDecoration!!)
                    rvList.addItemDecoration(DividerItemDecoration(this@BrandModelChooseActivity,DividerItemDecoration.VERTICAL))
                }
            }, Consumer<Throwable> { it.printStackTrace() })
        }
    }

    private var airConditionDialog:AirConditionDialog?=null

    /**
     * Builds a placeholder device with id "0", a fixed name, this activity's mac and the chosen
     * lid, brand and model. The first call creates the dialog and registers this activity as its
     * key listener; later calls only swap in the new data.
     */
    private fun showDialog(lid:String,brand:String,model:String) {
        val bean = DevListResult.DevListBean().apply {
            dev_id = "0"
            dev_name = "test"
            dev_type = DeviceEnum.AIR_CONDITIONER.id
            mac = this@BrandModelChooseActivity.mac
            this.lid = lid
            this.brand = brand
            this.model = model
        }
        val info=LocalDevInfo(null, bean)

        if (airConditionDialog==null){
            airConditionDialog= AirConditionDialog(this, info)
            airConditionDialog?.onKeyNumClickListener = this
        }else{
            airConditionDialog?.setData(info)
        }
        airConditionDialog?.setShowUI()
        airConditionDialog?.show()
    }

    /**
     * 为列表填充数据
     *
     * @param date 品牌型号数据
     * @return 带有    英   文   字   母   属   性   的   数   据   源
     */
    private fun filledData(date: List<BrandTypeResult>): List<BrandTypeSortModel> {
        val mSortList: MutableList<BrandTypeSortModel> = ArrayList()
        val size = date.size
        // Each row's letter comes from the pinyin of its model: a model whose pinyin starts with
        // "k" gets "K", while one starting with a digit fails the A–Z test and gets "#".
        for (i in 0 until size) {
            val sortModel = BrandTypeSortModel(date[i])
            sortModel.name = date[i].model
            val pinyin = PinyinUtils.getPingYin(date[i].model)
            val sortString = pinyin.substring(0, 1).toUpperCase()
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]".toRegex())) {
                sortModel.letters = sortString.toUpperCase()
            } else {
                sortModel.letters = "#"
            }
            mSortList.add(sortModel)
        }
        return mSortList
    }

    /**
     * Any key in the air-conditioner dialog opens the modify screen with the stored brand, model
     * and lid; cmd and view are not used.
     */
    override fun onClick(cmd: String, view: View?) {
        InfraredModifyActivity.startOnNewIntent(this,brand,model,lid)
    }
}
