/*
 * Shows an editable list of tower (floor) names as a RecyclerView adapter, where a row can be
 * selected, renamed by long press or deleted after confirmation, and the last row offers adding a
 * name. Adds and renames pass the same empty and duplicate checks. Every change mutates the list,
 * writes it into the current cloud room through saveTower and redraws through refreshList. The
 * highlighted row is tracked in selectedItem and yesView, row clicks go to the subscriber of
 * seletedObservable, and saved lists go to the subscriber of towerListChangeObservable.
 */
package com.belnovio.smarthome.module.set.character.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.cache.CloudRoomCache
import org.norvezo.kdroid.kandy.etc.toast
import kotlinx.android.synthetic.main.adapter_room_manager_tower_item.view.*

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class TowerListAdapter(list: ArrayList<String>) : RefreshAdapter<String>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_room_manager_tower_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_room_manager_tower_item, parent, false)
        return TowerViewHolder(view)
    }

    override fun setMyEmptyLayout(itemView: View) {
        // An empty list shows a placeholder that adds the first tower when tapped
        itemView.setOnClickListener {
            openEditTextDialog(itemView.context) {
                // Uses the same add path as the last row's add button, so empty and duplicate
                // names are rejected here too.
                checkTowerSave(itemView.context, it, list!!)
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TowerViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class TowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            itemView.apply {
                val cloudTower = list!![position]
                vTower.text = cloudTower
                // Only the last row shows the add button: with three towers, only position 2
                // satisfies size == position + 1.
                vAddListTower.visibility = if (list!!.size == position + 1) View.VISIBLE else View.GONE

                // The row at selectedItem is highlighted on bind and recorded as the selected
                // view; every other row is shown unselected.
                setChooseState(selectedItem == position, itemView)
                if (selectedItem == position) {
                    yesView = itemView
                }

                vClose.setOnClickListener {
                    ConfirmDialog(itemView.context, itemView.context.getString(R.string.whether_delete_tower)) { dialog ->
                        val tower = list!![position]
                        list!!.remove(tower)
                        // Passing the removed name with the default empty newTower gives every
                        // room on that floor an empty floorName.
                        saveTower(list!!, tower)
                        refreshList(list)
                    }.dialog.show()
                }
                vAddListTower.setOnClickListener {
                    openEditTextDialog(itemView.context) {
                        checkTowerSave(itemView.context, it, list!!)
                    }
                }
                vTower.setOnClickListener {
                    // Listeners get the new position before the highlight moves, and nothing is
                    // sent while no one has subscribed.
                    selectedObservableEmitter?.onNext(position)
                    // yesView is null until a row has been bound as selected or clicked, in which
                    // case this call does nothing.
                    setChooseState(false, yesView)
                    setChooseState(true, itemView)
                    yesView = itemView
                    selectedItem = position
                }

                vTower.setOnLongClickListener {
                    openEditTextDialog(itemView.context) {
                        changeTowerName(itemView.context, it, position)
                    }
                    // Returning true consumes the long press, so the click handler that selects
                    // the row does not also fire.
                    true
                }
            }
        }

        /**
         * A selected row gets background _1 and background-colored text, an unselected one gets _0
         * and the info text color, and a null view is ignored.
         */
        fun setChooseState(isChoose: Boolean, itemView: View?) {
            itemView?.apply {
                vTower.setBackgroundResource(
                    if (isChoose) R.drawable.device_management_button_background_1 else R.drawable.device_management_button_background_0
                )
                vTower.setTextColor(ActivityCompat.getColor(context, if (isChoose) R.color.background else R.color.textHomeInfo))
            }
        }
    }

    /**
     * Rejects an empty name, or one exactly equal to an existing entry, with a toast; otherwise it
     * appends, saves and refreshes. Example: with [A, B], input B is rejected and C gives [A, B,
     * C].
     */
    private fun checkTowerSave(context: Context, inputStr: String, list: ArrayList<String>) {
        if (inputStr.isEmpty()) {
            context.toast("楼层名不能为空")
            return
        } else {
            var check = false
            list.forEach {
                if (it == inputStr) check = true
            }
            if (check) {
                context.toast("楼层名不可重复")
                return
            } else {
                list.add(inputStr)
                saveTower(list)
                refreshList(list)
            }
        }
    }

    /**
     * The duplicate check includes the row's own name, so renaming B to B is rejected. On success
     * the entry is replaced in place and redrawn, then saveTower moves rooms from the old name to
     * the new one.
     */
    private fun changeTowerName(context: Context, inputStr: String, position: Int) {
        if (inputStr.isEmpty()) {
            context.toast("楼层名不能为空")
            return
        } else {
            var check = false
            list!!.forEach {
                if (it == inputStr) check = true
            }
            if (check) {
                context.toast("楼层名不可重复")
                return
            } else {
                val oldTower = list!![position]
                list!![position] = inputStr
                refreshList(list)
                saveTower(list!!, oldTower, inputStr)
            }
        }
    }

    /**
     * Returns at once: nothing runs until getCurrentCloudRoom emits, so the list on screen can
     * change before the cloud room does. The bare subscribe() is what starts the chain.
     */
    private fun saveTower(list: ArrayList<String>, oldTower: String? = null, newTower: String = "") {
        // Writes the list into the current cloud room and caches it, then notifies listeners on
        // the main thread with the same list. Rooms of a renamed floor move to the new name, and
        // rooms of a deleted floor are left without a floor.
        CloudRoomCache.getCurrentCloudRoom()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                it.floor_info = list
                // For an add oldTower is null and no room is touched; renaming A to C moves every
                // room whose floorName is A to C.
                oldTower?.let { old ->
                    it.room_info.values.filter { room -> room.floorName == old }
                        .forEach { room -> room.floorName = newTower }
                }
                CloudRoomCache.setCurrentCloud(it)

                towerListChangeObservableEmitter?.onNext(list)
            }
            .subscribe()
    }

    /**
     * Index of the highlighted row, starting at the first row, and changed only by row clicks.
     */
    var selectedItem = 0
    // The tower view currently shown as selected
    private var yesView: View? = null
    var selectedObservableEmitter: ObservableEmitter<Int>? = null
    var towerListChangeObservableEmitter: ObservableEmitter<ArrayList<String>>? = null
    /**
     * Each access builds a new Observable, and each subscription overwrites the stored emitter, so
     * only the latest subscriber receives positions.
     */
    val seletedObservable: Observable<Int>
        get() = Observable.create { selectedObservableEmitter = it }
    /**
     * Same pattern as seletedObservable: only the most recent subscriber receives saved lists.
     */
    val towerListChangeObservable: Observable<ArrayList<String>>
        get() = Observable.create { towerListChangeObservableEmitter = it }
}
