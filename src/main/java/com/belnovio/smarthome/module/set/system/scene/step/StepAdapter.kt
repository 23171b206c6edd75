/*
 * Binds a list of scene steps into swipeable RecyclerView rows, picking icon, title and
 * description from each step's mx_type and command. Device steps are matched by dev_id against
 * devList and by room_id against roomList, so the host should fill both through refreshDevList and
 * refreshRoomList before rows bind; a device with no match shows a fallback icon and the
 * unknown-device label. Row actions leave the adapter through three RxJava emitters, each captured
 * when a caller subscribes to its Observable. The shared selected index marks one highlighted row.
 * The delay, time and condition shortcuts first run the row's modify click, then reach into
 * StepManagerActivity's stepModifyMenuFragment.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.daimajia.swipe.SwipeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.base.view.VerticalImgTextView
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionActivity
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RGBwMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_step_item.view.*

class StepAdapter(list: ArrayList<StepResult.ScenListBean>) : RefreshAdapter<StepResult.ScenListBean>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    // Local copy of the known devices, replaced only through refreshDevList and scanned by dev_id
    // in setLayout.
    val devList = ArrayList<LocalDevInfo>()

    // Index of the highlighted row, or -1 for none; clickModify sets it and the delete handler
    // shifts it.
    var selected = -1

    // Every subscription overwrites modifyObservableEmitter, so only the latest subscriber
    // receives indices, and any click before the first subscription is lost.
    fun clickItemModify(): Observable<Int> {
        return Observable.create<Int> {
            modifyObservableEmitter = it
        }
    }

    fun itemClickModify(): Observable<Int> {
        return Observable.create<Int> {
            itemObservableEmitter = it
        }
    }

    fun deleteItemListener(): Observable<Int> {
        return Observable.create<Int> {
            deleteObservableEmitter = it
        }
    }

    // These stay null until their Observable is subscribed; every emit site uses ?., so events
    // raised while an emitter is null are dropped.
    var modifyObservableEmitter: ObservableEmitter<Int>? = null

    var itemObservableEmitter: ObservableEmitter<Int>? = null

    var deleteObservableEmitter: ObservableEmitter<Int>? = null

    fun refreshDevList(devList: ArrayList<LocalDevInfo>) {
        // Kotlin != compares list contents, so an equal list skips the copy; passing this.devList
        // itself is skipped too, which matters because clear() would otherwise empty the source
        // before addAll.
        if (devList != this.devList) {
            this.devList.clear()
            this.devList.addAll(devList)
        }
    }

    val roomList = ArrayList<RoomListResult.RoomListBean>()

    fun refreshRoomList(roomList: ArrayList<RoomListResult.RoomListBean>) {
        // Same content check and copy as refreshDevList, for the rooms used to resolve room_name.
        if (roomList != this.roomList) {
            this.roomList.clear()
            this.roomList.addAll(roomList)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return StepViewHolder(
            LayoutInflater.from(parent?.context).inflate(
                R.layout.adapter_step_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows that are not StepViewHolder are left as the base adapter built them.
        if (holder is StepViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * PullOut mode with a right-edge drag slides vBottomLayout in beside the row, exposing the
         * modify and delete buttons.
         */
        init {
            itemView.apply {
                val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.vSwipe)
                swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.vBottomLayout)
            }
        }

        @SuppressLint("SetTextI18n")
        fun setLayout(position: Int) {
            // Throws if the base adapter's list is null.
            val bean = list!![position]

            // Defaults shown when a branch sets nothing; device steps write vTitleText directly
            // and never use title or titleImg.
            var title = ""
            var content = ""
            var roomName = ""
            var titleImg: Int? = null

            // Holders are recycled, so the colour swatch is hidden first and only device steps for
            // open RGB lights turn it back on.
            itemView.vColor.visibility = View.GONE

            if (bean.cmd != null) {
                when (bean.mx_type) {
                    "1", "2" -> {
                        val devStepObj = SceneListApi.Step.getDevStepObj(bean.cmd)
                        var localDevInfo: LocalDevInfo? = null
                        // Linear scan where the first device with a matching dev_id wins; no match
                        // sends the row to the unknown-device branch.
                        for (info in devList) {
                            if (info.devListBean.dev_id == devStepObj.dev_id) {
                                localDevInfo = info
                                break
                            }
                        }

                        if (localDevInfo != null) {
                            Glide.with(itemView.context)
                                .load(DevListApi.getDevIconUrl(localDevInfo.devListBean.pic))
                                .into(itemView.vTitleImg)

                            // Pairs the step's commanded state with the real device bean in a
                            // temporary LocalDevInfo, so describe() reports the mode the step will
                            // set, not the device's current state; a null description becomes an
                            // empty string.
                            content = if (devStepObj.dev_cmd == null) ""
                            else LocalDevInfo(
                                CommonMode.cmd2dev_state(devStepObj.dev_cmd!!),
                                localDevInfo.devListBean
                            ).getDeviceMode().describe() ?: ""

                            itemView.vTitleText.text = localDevInfo.devListBean.dev_name
                            // No room with the device's room_id leaves roomName empty.
                            for (roomBean in roomList) {
                                if (roomBean.room_id == localDevInfo.devListBean.room_id) {
                                    roomName = roomBean.room_name
                                    break
                                }
                            }

                            if (localDevInfo.devListBean.dev_type == DeviceEnum.RGB_LIGHT.id) {

                                // Only RGB lights whose command is on get a swatch; the colour
                                // string gets a leading # and Color.parseColor throws
                                // IllegalArgumentException if that is not a valid hex colour.
                                if (RGBwMode.isOpen(devStepObj.dev_cmd)) {

                                    if (devStepObj.dev_cmd == null) {
                                        itemView.vColor.visibility = View.GONE
                                    }

                                    devStepObj.dev_cmd?.let {
                                        val color = RGBwMode.getColor(
                                            CommonMode.cmdMap2cmdStr(
                                                it
                                            )
                                        )
                                        itemView.vColor.setBackgroundColor(Color.parseColor("#${color}"))
                                        itemView.vColor.visibility = View.VISIBLE
                                    }
                                } else {
                                    itemView.vColor.visibility = View.GONE
                                }

                            } else {
                                itemView.vColor.visibility = View.GONE
                            }
                        } else {
                            // Unknown device: fallback icon and the unknown-device label, with
                            // content and room left empty.
                            Glide.with(itemView.context).load(R.drawable.error_device_icon)
                                .into(itemView.vTitleImg)
                            itemView.vTitleText.text = "未知"
                        }

                    }
                    "3" -> {
                        title = itemView.resources.getString(R.string.scene_manager_defense_cmd_title)
                        titleImg = R.drawable.step_security_logo_1
                        val defenseObj = SceneListApi.Step.getDefenseObj(bean.cmd)
                        // Three model codes map to their own labels; any other value falls through
                        // to the custom-mode label.
                        content = "切换到" + when (defenseObj.model) {
                            "0101" -> "在家布防"
                            "0102" -> "离家模式"
                            "0103" -> "撤防模式"
                            else -> "自定义模式"
                        }
                    }
                    "4" -> {
                        title = itemView.resources.getString(R.string.scene_manager_msg_cmd_title)
                        titleImg = R.drawable.step_information_logo
                        content = SceneListApi.Step.getMsgStepObj(bean.cmd).content
                    }
                    "5" -> {
                        title = itemView.resources.getString(R.string.scene_manager_exit_cmd_title)
                        titleImg = R.drawable.step_scene_logo_0
                        // Only an exit flag of "1" yields the exit text; any other value leaves
                        // the description blank.
                        content = if (SceneListApi.Step.getExitObj(bean.cmd).exit == "1")
                            "执行完毕,退出该情景"
                        else ""
                    }
                    else -> {
                        // Unrecognised step types keep titleImg null, so the block below falls
                        // back to the error icon.
                        title = itemView.resources.getString(R.string.scene_manager_null_cmd_title)
                    }
                }
                // device steps set their own icon and title above
                if (bean.mx_type != "1" && bean.mx_type != "2") {
                    // Only the else branch reaches here with titleImg still null.
                    if (titleImg == null) {
                        titleImg = R.drawable.error_device_icon
                    }
                    Glide.with(itemView.context).load(titleImg).into(itemView.vTitleImg)
                    itemView.vTitleText.text = title
                }
            } else {
                // A step with no cmd at all gets the error icon and the empty-command title,
                // whatever its mx_type.
                Glide.with(itemView.context).load(R.drawable.error_device_icon)
                    .into(itemView.vTitleImg)
                itemView.vTitleText.text =
                    itemView.resources.getString(R.string.scene_manager_null_cmd_title)
            }

            itemView.vStepContent.text = content
            itemView.vRoomName.text = roomName

            // An empty time_delay passes this check and produces text, but delayShow below hides
            // the badge in that case.
            itemView.vDelayText.text =
                if (bean.time_delay == null || bean.time_delay == "0") "未设置延时"
                else "延时:" + bean.time_delay + " s"
            // One slot is shown as its own text; more are counted, e.g. three slots give "3个时间段".
            // An empty list gives a count of 0, but timeShow hides that badge.
            itemView.vTimeText.text = if (bean.allowed_time == null) "未设置时段条件"
            else if (bean.allowed_time.size == 1) "${bean.allowed_time[0]}可执行"
            else "${bean.allowed_time.size}个时间段"
            itemView.vConditionText.text =
                if (bean.dev_condition_list == null) "未设置设备条件"
                else "${bean.dev_condition_list.size}个设备条件"

            val delayShow = !(bean.time_delay == null || bean.time_delay.isEmpty() || bean.time_delay == "0")
            val timeShow = !(bean.allowed_time == null || bean.allowed_time.isEmpty())
            val conditionShow = !(bean.dev_condition_list == null || bean.dev_condition_list.size == 0)

            itemView.vDelay.visibility = if (delayShow) View.VISIBLE else View.GONE
            itemView.vTime.visibility = if (timeShow) View.VISIBLE else View.GONE
            itemView.vCondition.visibility = if (conditionShow) View.VISIBLE else View.GONE
            // The whole condition bar collapses when none of the three badges is shown.
            itemView.layoutCondition.visibility =
                if (delayShow || timeShow || conditionShow) View.VISIBLE
                else View.GONE

            setChooseState(position == selected)

            // 点击进入
            itemView.setOnClickListener {
                // Listeners are re-set on every bind, and each one captures the position as it was
                // when bound.
                itemObservableEmitter?.onNext(position)
            }

            // 点击详细
            itemView.vModify.setOnClickListener {
                clickModify(position, 0)
            }

            // 删除
            itemView.vDelete.setOnClickListener {
                // Removal shifts the highlight to stay on the same step: with selected 3, deleting
                // row 1 makes it 2, deleting row 3 clears it to -1, and deleting row 5 leaves it
                // alone. The removed index is emitted after the full refresh.
                list!!.removeAt(position)
                if (position == selected) selected = -1 else if (position < selected) selected--
                notifyDataSetChanged()
                deleteObservableEmitter?.onNext(position)
            }

            // 延时
            itemView.vDelay.setOnClickListener {
                // Clicking vModify first runs clickModify, so this row becomes selected and the
                // modify emitter fires before the menu fragment's delay button is clicked. The
                // cast throws if the context is not StepManagerActivity, and view!! throws if the
                // fragment has no view.
                itemView.vModify.performClick()
                val context = itemView.context as StepManagerActivity
                context.stepModifyMenuFragment.view!!.findViewById<VerticalImgTextView>(R.id.vDelay).performClick()
            }

            // 可执行时段：多个时段在 TimeBlockActivity 里增删
            itemView.vTime.setOnClickListener {
                itemView.vModify.performClick()
                val context = itemView.context as StepManagerActivity
                // The returned slot list replaces allowed_time on this bean in place and is sent
                // to the menu fragment; other result codes and a missing extra change nothing.
                TimeBlockActivity.startForResult(context, bean.allowed_time).subscribe {
                    // 只有结果码 10 带回时段列表
                    if (it.resultCode() == 10) {
                        it.data().getStringArrayListExtra(TimeBlockActivity.TIME_LIST)?.let { timeList ->
                            bean.allowed_time = timeList
                            context.stepModifyMenuFragment.stepChangeObservableEmitter?.onNext(bean)
                        }
                    }
                }
            }

            // 设备条件
            itemView.vCondition.setOnClickListener {
                itemView.vModify.performClick()
                val context = itemView.context as StepManagerActivity
                DevConditionActivity.startForResult(
                    context,
                    bean.dev_condition_list
                ).subscribe {
                    // On the condition-list result code, the serialized list replaces
                    // dev_condition_list in place and the bean goes to the menu fragment; the
                    // unchecked cast throws if the extra is not an ArrayList.
                    if (it.resultCode() == DevConditionActivity.RESULT_CODE_CONDITION_LIST) {
                        it.data().getSerializableExtra(DevConditionActivity.CONDITION_LIST)
                            ?.let { conditionList ->
                                bean.dev_condition_list =
                                    conditionList as ArrayList<StepResult.ScenListBean.DevConditionListBean>
                                context.stepModifyMenuFragment.stepChangeObservableEmitter?.onNext(
                                    bean
                                )
                            }
                    }
                }
            }
        }

        /**
         * Both the old and the new index are refreshed so the old dot resets and the new one
         * lights; the new index is emitted only after both refresh calls.
         */
        private fun clickModify(position: Int, clickType: Int) {
            val oldSelected = selected
            selected = position

            notifyItemChanged(oldSelected)
            notifyItemChanged(selected)

            modifyObservableEmitter?.onNext(selected)
        }

        /**
         * Swaps the row's dot icon, called on each bind with whether this row is the selected one.
         */
        private fun setChooseState(isCheck: Boolean) {
            itemView.vChooseTag.setImageResource(
                if (isCheck) R.drawable.step_dot_logo_1 else R.drawable.step_dot_logo
            )
        }
    }
}
