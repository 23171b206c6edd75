/*
 * Binds a temperature-type device row in a RecyclerView list by choosing a controller for the
 * device's dev_type and wiring the row's clicks to it. setCmdLayout picks the controller, shows or
 * hides the sort handle based on the drag helper, fills the row through setBaseInfo, and then
 * installs the click and long-click handlers. setRecyclerItemTouchHelper should be called before
 * setCmdLayout so that the handle and the long-press behaviour reflect the drag state.
 * setSceneAddDevCtr instead makes the row hand its device to the scene chooser.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder

import android.view.View
import android.widget.ImageView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.recycleview.RecyclerViewItemTouchHelper
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.control.centigrade.AirConditionDevCtr
import com.belnovio.smarthome.module.device.adapter.control.centigrade.CenterAirConditionDevCtr
import com.belnovio.smarthome.module.device.adapter.control.centigrade.ThermostatDevCtr
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum

import java.util.ArrayList

/**
 * 摄氏度设备ViewHolder
 */
class MyCentigradeViewHolder(val list: ArrayList<LocalDevInfo>, itemView: View) :
    ONOFFBaseViewHolder(itemView) {
    /**
     * Both controller fields survive rebinding of this recycled holder, so a dev_type that matches
     * no branch below keeps the previous device's controllers.
     */
    private var cmdCtrInterface: CmdCtrInterface? = null
    private var baseInfoInterface: SetBaseInfoInterface? = null
    private var touchHelper: RecyclerViewItemTouchHelper? = null
    fun setRecyclerItemTouchHelper(viewItemTouchHelper: RecyclerViewItemTouchHelper) {
        this.touchHelper = viewItemTouchHelper
    }

    /**
     * Reads the device at position from the shared list, so position must be within the list's
     * bounds or the lookup throws.
     */
    fun setCmdLayout(position: Int) {
        val mDevInfo = list[position]
        when (mDevInfo.devListBean.dev_type) {
            DeviceEnum.AIR_CONDITIONER.id -> {
                // Each branch builds two instances of the same controller class over the same
                // device: one fills the row and the other handles clicks.
                baseInfoInterface = AirConditionDevCtr(mDevInfo, this)
                cmdCtrInterface = AirConditionDevCtr(mDevInfo, this)
            }
            DeviceEnum.CENTER_AIR_CONDITION.id -> {
                baseInfoInterface = CenterAirConditionDevCtr(mDevInfo, this)
                cmdCtrInterface = CenterAirConditionDevCtr(mDevInfo, this)
            }
            DeviceEnum.THERMOSTAT_PANEL.id -> {
                baseInfoInterface = ThermostatDevCtr(mDevInfo, this)
                cmdCtrInterface = ThermostatDevCtr(mDevInfo, this)
            }
        }

        val view = itemView

        // A null helper counts as drag disabled, which hides the sort handle.
        if (this.touchHelper?.isLongPressDragEnabled == true) {
            view.findViewById<ImageView>(R.id.vSort).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.vSort).visibility = View.GONE
        }
        baseInfoInterface?.setBaseInfo()

        // The listener captures position at bind time, so the row reports that index until it is
        // bound again.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                cmdCtrInterface?.onCmdClick()

                // Runs after the controller's click handler, and itemViewClick must be set before
                // a click or the non-null assertion throws.
                itemViewClick!!.onNext(position)
            }
        })
        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // While drag is enabled, the long press is consumed here and never reaches the
                // controller.
                if (this@MyCentigradeViewHolder.touchHelper?.isLongPressDragEnabled == true) {
                    return true
                }
                cmdCtrInterface?.onCmdLongClick()
                return true
            }
        })
    }

    /**
     * 场景添加设备界面控制
     */
    fun setSceneAddDevCtr(position: Int) {
        // Replaces any click listener set by setCmdLayout, and the row forwards its device object
        // rather than its position.
        var deviceInfo = list[position]
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chooseDevObservableOnNext(deviceInfo)
            }
        })
    }
}
