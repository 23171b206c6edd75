/*
 * Binds an environment sensor row: it shows the sensor's icon, a reading with a unit chosen by
 * device type, and level text, and decides whether the drag handle shows. setLayout does the
 * drawing from the shared list by position; setDevConditionDevCtr and setDevTriggerDevCtr call it
 * first and then route a row click to an EnvironmentDevCtr that opens the condition or trigger
 * dialog. The combustible gas sensor also gets a long press that opens its own dialog.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.recycleview.RecyclerViewItemTouchHelper
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.control.environment.EnvironmentDevCtr
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.dialog.CombustibleGasDialog
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.environment.EnvironmentMode

class EnvironmentViewHolder(
    val list: ArrayList<LocalDevInfo>,
    itemView: View,

    ) : ONOFFBaseViewHolder(itemView) {
    private var triggerDevCtr: DevTriggerInterface? = null
    private var devConditionDevCtr: DevConditionInterface? = null
    /**
     * Only read in setLayout, so set it before binding or the sort icon stays hidden.
     */
    var touchHelper: RecyclerViewItemTouchHelper? = null

    fun setRecyclerItemTouchHelper(viewItemTouchHelper: RecyclerViewItemTouchHelper) {
        this.touchHelper = viewItemTouchHelper
    }

    fun setLayout(position: Int) {
        val info = list.get(position)
        itemView.let {
            // Clears any long press left by an earlier combustible gas binding, since holders are
            // reused for other rows.
            this@EnvironmentViewHolder.itemView.setOnLongClickListener(null)
            // Environment sensors always show their on picture.
            setOpenState(true, info)
            val environmentMode = EnvironmentMode(info)
            var levelText: String
            var data: String
            if (info.devListBean.dev_type == DeviceEnum.TEMPERATURE.id) {
                data = "" + environmentMode.data + "℃"
                levelText = environmentMode.levelText
            } else if (info.devListBean.dev_type == DeviceEnum.AIR_QUALITY_INSPECTION.id) {

                data = "" + environmentMode.data + "ug/m³"
                levelText = environmentMode.levelText
            } else if (info.devListBean.dev_type == DeviceEnum.METHANAL.id) {
                // The raw value is divided by 1000 to give mg/m³, e.g. 85 becomes 0.085mg/m³; a
                // non-numeric value makes toFloat throw.
                val milligrams = (environmentMode.data.toFloat() / 1000).toString()
                data = "" + milligrams + "mg/m³"
                levelText = environmentMode.levelText
            } else if (info.devListBean.dev_type == DeviceEnum.TVOC_AIR_QUALITY.id) {
                val milligrams = (environmentMode.data.toFloat() / 1000).toString()
                data = "" + milligrams + "mg/m³"
                levelText = environmentMode.levelText
            } else if (info.devListBean.dev_type == DeviceEnum.COMBUSTIBLE_GAS_SENSOR.id) {
                // Only the gas sensor gets a long press, which opens its dialog, and it shows an
                // empty level.
                data = "" + environmentMode.data + "ppm"
                this@EnvironmentViewHolder.itemView.setOnLongClickListener {
                    CombustibleGasDialog(
                        context = this@EnvironmentViewHolder.itemView.context,
                        localDevInfo = info
                    ).showDialog()
                    true
                }
                levelText = ""
            } else {
                // Other types show the raw data with no unit.
                data = environmentMode.data
                levelText = environmentMode.levelText
            }
            this@EnvironmentViewHolder.itemView.findViewById<TextView>(R.id.vData).text = data
            this@EnvironmentViewHolder.itemView.findViewById<TextView>(R.id.vLevel).text = levelText

            if (null != touchHelper) {
                // The handle shows only while the touch helper allows long press drag.
                if (touchHelper!!.isLongPressDragEnabled) {
                    this@EnvironmentViewHolder.itemView.findViewById<ImageView>(R.id.vSort).visibility = View.VISIBLE
                } else {
                    this@EnvironmentViewHolder.itemView.findViewById<ImageView>(R.id.vSort).visibility = View.GONE
                }
            } else {
                this@EnvironmentViewHolder.itemView.findViewById<ImageView>(R.id.vSort).visibility = View.GONE
            }
        }
    }

    fun setDevConditionDevCtr(position: Int) {
        val info = list.get(position)

        setLayout(position)
        // Each bind replaces the row's click listener, so whichever of the two setters runs last
        // decides which dialog opens.
        devConditionDevCtr = EnvironmentDevCtr(this, info)
        itemView.setOnClickListener { devConditionDevCtr?.onClickOpenConditionDialog() }
    }

    fun setDevTriggerDevCtr(position: Int) {
        val info = list.get(position)

        setLayout(position)
        // Same controller type as the condition path, but the click opens the trigger dialog.
        triggerDevCtr = EnvironmentDevCtr(this, info)
        itemView.setOnClickListener { triggerDevCtr?.onClickTriggerDialog() }
    }
}
