/*
 * Shows the infrared brands for one device type as a list sorted by pinyin initial, with a letter
 * side bar for jumping to a section. onCreate stores the device type and mac from the intent
 * extras, then initViews sets up the button, the side bar and the brand fetch. On success the
 * names go through filledData, are sorted, and the same list is shared by the adapter and the
 * title decoration. Tapping a row passes the brand name, type and mac to BrandModelChooseActivity.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xp.wavesidebar.WaveSideBar
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.PinyinComparator
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.PinyinUtils
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.SortAdapter
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.SortModel
import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.TitleItemDecoration
import com.belnovio.smarthome.constomview.PopMenuItem
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.zyyoona7.popup.EasyPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_brand_choose.*

import java.util.Collections

class BrandChooseActivity : BaseActivity() {

  /**
   * Device type id from the intent; it is compared with DeviceEnum ids to pick the menu layout,
   * the button text and the click action.
   */
  private var device_type: String? = null

  private var mac: String? = null

  /**
   * Null until the brand fetch succeeds; the adapter and the title decoration both hold this same
   * sorted instance.
   */
  private var mDateList: List<SortModel>? = null

  private var mAdapter: SortAdapter? = null

  private var mDecoration: TitleItemDecoration? = null

  private var mComparator: PinyinComparator? = null

  private var manager: LinearLayoutManager? = null

  /**
   * Built on first use only; the callback opens InfraredModifyActivity with the brand and type
   * that were entered.
   */
  private val inputDialog by lazy {
    BrandTypeInputDialog(this, "") { mark_brand, mark_type ->
      InfraredModifyActivity
          .startOnNewIntent(this, mark_brand, mark_type, "")
    }
  }

  /**
   * The layout is picked from device_type when the popup is first built, so device_type must
   * already be set. Reading vOneClick in initViews builds it after onCreate has read the extras.
   */
  private val popupMenu by lazy {
    EasyPopup.create()
        .setContentView(this, if (device_type == DeviceEnum.TV.id) R.layout.popmenu_brand_choose_tv
        else R.layout.popmenu_brand_choose
        )
        //设置点击外部区域可以取消
        .setFocusAndOutsideEnable(true)
        .apply()
  }

  private val vOneClick by lazy {
    popupMenu.findViewById<PopMenuItem>(R.id.vOneClick)
  }

  private val vSmart by lazy {
    popupMenu.findViewById<PopMenuItem>(R.id.vSmart)
  }

  private fun showPop() {
    //在vCodeMaker下方弹出菜单
    popupMenu.showAsDropDown(vCodeMaker, 0, 3)

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_brand_choose)
    intent.getStringExtra(INTENT_DEV_TYPE)?.let {
      this@BrandChooseActivity.device_type = it
    }
    intent.getStringExtra(INTENT_MAC)?.let {
      this@BrandChooseActivity.mac = it
    }
    initViews()
  }

  @SuppressLint("CheckResult")
  private fun initViews() {

    if (device_type == DeviceEnum.TV.id) {
      // A TV hides the button, so its "选码" text is never seen.
      vCodeMaker.visibility = View.GONE
    }

    vCodeMaker.text =
        if (device_type == DeviceEnum.AIR_CONDITIONER.id || device_type == DeviceEnum.TV.id)
          "选码"
        else "添加"
    // Only air conditioners get the popup menu; every other type opens the input dialog.
    vCodeMaker.setOnClickListener {
      if (device_type == DeviceEnum.AIR_CONDITIONER.id) {
        showPop()
      } else {
        inputDialog.dialog.show()
      }
    }

    // 按拼音排序的比较器
    mComparator = PinyinComparator()
    val sideBar = findViewById<WaveSideBar>(R.id.sideBar)
    sideBar!!.setOnTouchLetterChangeListener { letter ->
      // 该字母首次出现的位置
      val position: Int = mAdapter?.getPositionForSection(letter[0]) ?: -1
      if (position != -1) {
        // Offset 0 puts the section's first row at the top of the list.
        manager!!.scrollToPositionWithOffset(position, 0)
      }
    }
    // Without a device type nothing is fetched, and the empty error handler leaves the list empty
    // if the fetch fails.
    device_type?.let {
      InfraredApi.getBrand(it)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ list ->
            // 填充数据
            mDateList = filledData(list.toTypedArray())
            // 排序
            Collections.sort(mDateList!!, mComparator)
            manager = LinearLayoutManager(this)
            // 设置RecyclerView管理器
            manager!!.orientation = RecyclerView.VERTICAL
            val rvList = findViewById<RecyclerView>(R.id.rvList)!!
            rvList.layoutManager = manager
            mAdapter = SortAdapter(this, mDateList)
            rvList.adapter = mAdapter
            // 如果add两个，那么按照先后顺序，依次渲染。
            mDecoration = TitleItemDecoration(this@BrandChooseActivity, mDateList)
            rvList.addItemDecoration(mDecoration!!)
            // 添加分割线
            rvList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            mAdapter?.setOnItemClickListener(object : SortAdapter.OnItemClickListener {

              override fun onItemClick(
                  view: View?,
                  position: Int
              ) {
                // The position indexes the same sorted list the adapter shows.
                mDateList!![position].apply {
                  BrandModelChooseActivity.startForResult(this@BrandChooseActivity, this.name, device_type!!, mac!!)
                }
              }

            })
          }, { })
    }
    vOneClick.setOnClickListener {
      // The menu is dismissed before moving to the next screen.
      popupMenu.dismiss()
      CodeMarkerActivity.start(this, mac!!, device_type!!)
    }
    vSmart.setOnClickListener {
      popupMenu.dismiss()
      SmartBrandActivity.start(mac!!, this)
    }
  }

  /**
   * Makes one SortModel per name, in input order. Its letters field is the upper-cased first
   * pinyin character when that is A–Z, else "#". For example, a pinyin starting with "s" gives
   * "S", and one starting with "3" gives "#".
   */
  fun filledData(date: Array<String>): List<SortModel> {
    val mSortList: MutableList<SortModel> = ArrayList()
    for (i in date.indices) {
      // 实例化实体对象
      val sortModel = SortModel()
      // 设置名称
      sortModel.name = date[i]
      // 汉字转换成拼音
      val pinyin: String = PinyinUtils.getPingYin(date[i])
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

  companion object {

    const val INTENT_DEV_TYPE = "intent_dev_type"
    const val INTENT_MAC = "intent_mac"

    /**
     * Both extras are required here; the activity later uses mac and device_type with !!.
     */
    fun start(device_type: String, mac: String, context: Context) {
      BrandChooseActivity::class.start(context) {
        putExtra(INTENT_DEV_TYPE, device_type)
        putExtra(INTENT_MAC, mac)
      }
    }

  }

}
