/*
 * Binds one row of a device list for three device types (RGB light, dimming light and blade
 * curtains), each handled by its own controller class chosen by the row's dev_type. Four bind
 * methods serve four modes: direct control, picking a device for a scene, opening a condition
 * dialog, and opening a trigger dialog. Each mode picks controllers, calls setBaseInfo to fill the
 * row, and then replaces the click and long-click listeners so they route to that mode's
 * controller. Rows of any other type get a plain off state. Because RecyclerView reuses holders,
 * every bind reassigns the controller fields it depends on.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.recycleview.RecyclerViewItemTouchHelper
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.control.percentage.BladeCurtainsDevCtr
import com.belnovio.smarthome.module.device.adapter.control.percentage.DimmingLightDevCtr
import com.belnovio.smarthome.module.device.adapter.control.percentage.RGBdevCtr
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import java.util.ArrayList

/**
 * The position passed to each bind method indexes into list, so it must be in range for that list.
 */
class MyPercentageViewHolder(val list: ArrayList<LocalDevInfo>, itemView: View) : ONOFFBaseViewHolder(itemView) {

    /**
     * This field is read at bind time to show or hide the sort icon, and again inside the
     * long-click listener when the press happens.
     */
    private var touchHelper: RecyclerViewItemTouchHelper? = null
    /**
     * Call this before setCmdLayout, or the sort icon stays hidden for that bind.
     */
    fun setRecyclerItemTouchHelper(viewItemTouchHelper: RecyclerViewItemTouchHelper){
        this.touchHelper = viewItemTouchHelper
    }

    /**
     * Every bind method sets this field and then calls setBaseInfo on it to fill in the row's
     * display.
     */
    private var baseInfoCtr: SetBaseInfoInterface? = null
    /**
     * Only setCmdLayout sets this field; only its click listeners use it.
     */
    private var cmdCtr: CmdCtrInterface? = null


    fun setCmdLayout(position: Int){
        val deviceInfo: LocalDevInfo = list[position]
        val dev_type = deviceInfo.devListBean.dev_type
        // Each matching branch builds two separate instances of the same controller class, one for
        // each role.
        if(dev_type == DeviceEnum.RGB_LIGHT.id){//RGB灯
            baseInfoCtr = RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
            cmdCtr = RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.DIMMING_LIGHT.id){//调光灯
            baseInfoCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
            cmdCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.BLADE_CURTAINS.id){//百叶帘
            baseInfoCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
            cmdCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else {
            // Both fields are cleared so a reused holder cannot keep the previous row's
            // controllers. Otherwise setBaseInfo below would redraw, for example, an old RGB row's
            // info over this row.
            baseInfoCtr = null
            cmdCtr = null
            setCommonView(deviceInfo,itemView)
        }

        // apply returns the helper, so the elvis branch runs only when no helper was set. In that
        // case the sort icon is hidden, as it is when long-press drag is off.
        touchHelper?.apply {
            if(isLongPressDragEnabled){
                itemView.findViewById<ImageView>(R.id.vSort).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.vSort).visibility = View.GONE
            }
        }?: itemView.findViewById<ImageView>(R.id.vSort).apply {
            visibility = View.GONE
        }

        // Runs after the type branch; a row of another type has no controller set here.
        baseInfoCtr?.setBaseInfo()

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The gateway state is checked at click time, not at bind time. While it is
                // offline, only a toast is shown: no command is sent and itemViewClick is not
                // notified.
                if(!YaGateway.isOnline){
                    ToastUtils.showShortToast(R.string.gateway_is_not_online)
                }else {
                    cmdCtr?.onCmdClick()
                    // The reported position is the one captured when the row was bound.
                    itemViewClick!!.onNext(position)
                }
            }
        })

        itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                // While drag sorting is enabled, the long press is consumed without sending any
                // command.
                if(touchHelper !=null && touchHelper!!.isLongPressDragEnabled) {
                    return true
                }else{
                    if(!YaGateway.isOnline){
                        ToastUtils.showShortToast(R.string.gateway_is_not_online)
                    }else {
                        cmdCtr?.onCmdLongClick()
                    }
                    // Returning true in both branches marks the long press as handled.
                    return true
                }
            }

        })

    }

    /**
     * Scene-picking mode fills the row through baseInfoCtr only, and a click hands the whole
     * device to chooseDevObservableOnNext without checking the gateway.
     */
    fun setSceneAddDevCtr(position: Int){
        val deviceInfo: LocalDevInfo = list[position]
        val dev_type = deviceInfo.devListBean.dev_type
        if(dev_type == DeviceEnum.RGB_LIGHT.id){//RGB灯
            baseInfoCtr = RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.DIMMING_LIGHT.id){//调光灯
            baseInfoCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.BLADE_CURTAINS.id){//百叶帘
            baseInfoCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else {
            // cmdCtr is left as it was, but the listeners below replace the ones that used it.
            baseInfoCtr = null
            setCommonView(deviceInfo,itemView)
        }

        baseInfoCtr?.setBaseInfo()

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                chooseDevObservableOnNext(deviceInfo)
            }
        })

        // In this mode and the two below, long presses are consumed and do nothing.
        itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
    }

    /**
     * This controller is used only in condition mode, where a click opens the device's condition
     * dialog.
     */
    private var devConditionDevCtr: DevConditionInterface? = null
    fun setDevConditionDevCtr(position: Int){
        val deviceInfo: LocalDevInfo = list[position]
        val dev_type = deviceInfo.devListBean.dev_type
        if(dev_type == DeviceEnum.RGB_LIGHT.id){//RGB灯
            baseInfoCtr = RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
            devConditionDevCtr =  RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.DIMMING_LIGHT.id){//调光灯
            baseInfoCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
            devConditionDevCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.BLADE_CURTAINS.id){//百叶帘
            baseInfoCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
            devConditionDevCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else {
            baseInfoCtr = null
            devConditionDevCtr = null
            setCommonView(deviceInfo,itemView)
        }

        baseInfoCtr?.setBaseInfo()

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // For unmatched types this field is null, so the click does nothing.
                devConditionDevCtr?.onClickOpenConditionDialog()
            }
        })

        itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
    }

    /**
     * This controller is used only in trigger mode, where a click opens the device's trigger
     * dialog.
     */
    private var devTriggerDevCtr: DevTriggerInterface? = null
    fun setDevTriggerDevCtr(position: Int){
        val deviceInfo: LocalDevInfo = list[position]
        val dev_type = deviceInfo.devListBean.dev_type
        if(dev_type == DeviceEnum.RGB_LIGHT.id){//RGB灯
            baseInfoCtr = RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
            devTriggerDevCtr =  RGBdevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.DIMMING_LIGHT.id){//调光灯
            baseInfoCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
            devTriggerDevCtr = DimmingLightDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else if(dev_type == DeviceEnum.BLADE_CURTAINS.id){//百叶帘
            baseInfoCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
            devTriggerDevCtr = BladeCurtainsDevCtr(deviceInfo,this@MyPercentageViewHolder)
        }else {
            baseInfoCtr = null
            devTriggerDevCtr = null
            setCommonView(deviceInfo,itemView)
        }

        baseInfoCtr?.setBaseInfo()

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // As in condition mode, a row of an unmatched type ignores the click.
                devTriggerDevCtr?.onClickTriggerDialog()
            }
        })

        itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
    }


    /**
     * The itemView parameter is unused here; the row is marked off through the base class's
     * setOpenState with false.
     */
    private fun setCommonView(deviceInfo: LocalDevInfo, itemView: View){
        setOpenState(false, deviceInfo)
    }



}
