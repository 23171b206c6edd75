/*
 * Lists the user's binds and opens BindModifyActivity to edit or create one. It loads the binds
 * together with the bindable devices each time the screen resumes. A long press renames a bind
 * through an edit dialog and DevListApi.editBind. The loaded binds, the device list and a second
 * list holding the same device objects are shared state, used to work out which devices a bind
 * editor may offer.
 */
package com.belnovio.smarthome.module.set.system.bind

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.bean.bind.BindInfoMode
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class BindListActivity : BaseActivity() {
    private val bindAdapter = BindAdapter(ArrayList())

    /**
     * Binds in the order last loaded; the click positions from the adapter index into this list.
     */
    val bindList = ArrayList<BindInfoMode>()

    private val devListDevice = ArrayList<DevListResult.DevListBean>()

    private val displayDevList = ArrayList<DevListResult.DevListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_list)

        initialize()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vBindList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bindAdapter

            val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.margin_divider)!!)
            addItemDecoration(decoration)
        }

        // Editing passes the tapped bind along with its own devices and every device that is in no
        // bind.
        bindAdapter.nameClickListener().subscribe {
            BindModifyActivity.start(this,
                bindList[it],
                countNotAddedList(it, true))
        }

        findViewById<ImageView>(R.id.vAdd).setOnClickListener {
            BindModifyActivity.start(this,
                null,
                countNotAddedList(0, false))
        }

        bindAdapter.longClickListener().subscribe { position ->
            openEditTextDialog(this, bindList[position].bind_name) {
                val bean = bindList[position]

                // The bean is renamed in place before the request. The adapter list holds the same
                // object, so the row shows the new name once it is notified. The request carries the
                // devices only as ids, as BindModifyActivity sends them.
                bean.bind_name = it

                // copy() keeps devList on the displayed bean while the object sent in the request
                // drops it.
                DevListApi.editBind(bean.copy().also { copy -> copy.devList = null })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The row is redrawn only after the request succeeds, although the name
                        // has already changed in memory.
                        bindAdapter.notifyItemChanged(position)
                        ToastUtils.showLongToast("修改成功")
                    }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from BindModifyActivity shows its changes.
        initData()
    }

    private fun initData() {
        Observable.zip(DevListApi.getCanBindDevList(),
            DevListApi.getBindList(),
            BiFunction<ArrayList<DevListResult.DevListBean>,
                    ArrayList<BindInfoMode>,
                    ArrayList<BindInfoMode>> { canBindDevList, bindInfoList ->
                bindList.clear()
                bindList.addAll(bindInfoList)

                displayDevList.clear()

                devListDevice.clear()
                devListDevice.addAll(canBindDevList)
                displayDevList.addAll(canBindDevList)

                // Attaches to each bind the device objects whose dev_id is in its dev_id_list, in
                // the device list's order; ids with no matching device are left out.
                bindInfoList.forEach {
                    val tempList = ArrayList<DevListResult.DevListBean>()

                    canBindDevList.forEach { bean ->
                        if (it.dev_id_list.contains(bean.dev_id)) {
                            tempList.add(bean)
                        }
                    }

                    it.devList = tempList
                }

                bindInfoList
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                bindAdapter.refreshList(it)
            }
    }

    /**
     * Builds the device choices for a bind editor. With bindAdd true, the bind at position
     * contributes its own devices first, flagged isAddBind, followed by devices in no bind at all;
     * with false, only the unbound devices are returned. Example: with binds A {1,2} and B {3} and
     * devices 1 to 5, editing A yields 1 and 2 flagged, then 4 and 5; adding yields 4 and 5.
     */
    private fun countNotAddedList(position: Int, bindAdd: Boolean): ArrayList<DevListResult.DevListBean> {
        // devListDevice and displayDevList hold the same objects, so this reset clears the flags
        // left by any earlier call.
        displayDevList.forEach {
            it.isAddBind = false
        }

        val bindLisTemp = ArrayList(bindList.map {
            it.dev_id_list
        }.flatten()).distinct()

        val devListTmp = ArrayList<DevListResult.DevListBean>()

        if (bindAdd) {
            // The wrapping and flattening yields just this bind's own ids, without duplicates.
            val oldList =
                ArrayList(arrayListOf(ArrayList(bindList[position].dev_id_list))
                    .flatten()).distinct()

            val tempList = devListDevice.filter {
                oldList.contains(it.dev_id)
            }

            tempList.forEach { it.isAddBind = true }

            devListTmp.addAll(tempList)
        }

        devListTmp.addAll(displayDevList.filter {
            !bindLisTemp.contains(it.dev_id)
        })

        return devListTmp
    }

    override fun onDestroy() {
        bindList.clear()
        devListDevice.clear()
        displayDevList.clear()
        super.onDestroy()
    }
}
