/*
 * Loads the smart-remote brand list from InfraredApi and shows it sorted by the pinyin initial of
 * each brand name, with a letter side bar for jumping. onCreate reads the device MAC from the
 * intent and then calls initViews. initViews runs the request on the io scheduler and builds the
 * list on the main thread once results arrive. Tapping a brand opens SmartMatchingActivity with
 * that brand's name, its id and the MAC. The request's Disposable is kept so onDestroy can cancel
 * it.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xp.wavesidebar.WaveSideBar
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.PinyinComparator
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.PinyinUtils
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.SortAdapter
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.SortModel
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.TitleItemDecoration
import com.belnovio.smarthome.bean.infrared.SmartBrandResult
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class SmartBrandActivity:BaseActivity() {

    companion object{

        private const val DEVICE_MAC = "device_mac"

        /**
         * The MAC is stored under DEVICE_MAC, the same key onCreate reads back, so screens should
         * open this one through this method.
         */
        fun start(mac: String, context: Context){
            SmartBrandActivity::class.start(context){
                putExtra(DEVICE_MAC, mac)
            }
        }
    }

    /**
     * The list keeps the order set by Collections.sort in initViews. The adapter, the title
     * decoration and the click handler all receive this same list, so a click position indexes the
     * row that was shown.
     */
    private var mDateList: List<SortModel>? = null

    private var mAdapter: SortAdapter?= null

    private var mComparator: PinyinComparator? = null

    private var manager: LinearLayoutManager? = null

    private var mDecoration: TitleItemDecoration? = null

    private var mac : String? = null

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_choose)
        mac = intent.getStringExtra(DEVICE_MAC)

        val vCodeMaker: TextView = findViewById(R.id.vCodeMaker)
        vCodeMaker.visibility = View.GONE

        val mTitle: TitleLayout = findViewById(R.id.brandChooseTitle)
        mTitle.setTitle(R.string.choose_brand_title)

        initViews()
    }

    private fun initViews() {
        mComparator = PinyinComparator()

        val sideBar: WaveSideBar = findViewById<WaveSideBar>(R.id.sideBar)!!
        sideBar.setOnTouchLetterChangeListener(object : WaveSideBar.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                //该字母首次出现的位置
                val position: Int = mAdapter?.getPositionForSection(letter[0]) ?: return
                if (position != -1) {
                    // manager is created in the same callback just before mAdapter, so it is
                    // non-null whenever a position was found.
                    manager!!.scrollToPositionWithOffset(position, 0)
                }
            }
        })

        // If the request fails, the error is only printed and no adapter is attached, so the list
        // stays blank.
        disposable = InfraredApi.getSmartBrand()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mDateList = filledData(it)

                // 根据a-z进行排序源数据
                Collections.sort(mDateList, mComparator)
                manager =
                    LinearLayoutManager(this@SmartBrandActivity)
                manager!!.orientation = RecyclerView.VERTICAL

                val rvList: RecyclerView = findViewById<RecyclerView>(R.id.rvList)!!
                rvList.layoutManager = manager
                mAdapter = SortAdapter(this@SmartBrandActivity, mDateList)
                rvList.adapter = mAdapter
                mDecoration = TitleItemDecoration(this@SmartBrandActivity, mDateList)
                rvList.addItemDecoration(mDecoration!!)
                rvList.addItemDecoration(DividerItemDecoration(this@SmartBrandActivity, DividerItemDecoration.VERTICAL))

                mAdapter?.setOnItemClickListener(object : SortAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // The name, brandId and mac values are force-unwrapped, so a brand without
                        // a name or id, or a screen opened without the extra, throws here.
                        val sortModel: SortModel = mDateList!!.get(position)
                        SmartMatchingActivity.start(sortModel.name!!,sortModel.brandId!!, mac!!, this@SmartBrandActivity)
                    }
                })
            }, Consumer { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Maps each result one-to-one, so an empty input gives an empty list. The letter is the
     * uppercased first character of the pinyin. For example, pinyin "haier" gives "H", and a name
     * whose pinyin starts with "3" gives "#".
     */
    private fun filledData(date: List<SmartBrandResult>): List<SortModel> {
        val mSortList: MutableList<SortModel> = ArrayList<SortModel>()
        for (i in date.indices) {
            val sortModel: SortModel = SortModel()
            sortModel.name = date[i].brandName
            sortModel.brandId = date[i].brandId
            val pingyin: String = PinyinUtils.getPingYin(date[i].brandName)
            val sortString: String = pingyin.substring(0, 1).toUpperCase()

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]".toRegex())) sortModel.letters = sortString.toUpperCase() else sortModel.letters = "#"
            mSortList.add(sortModel)
        }
        return mSortList
    }

}
