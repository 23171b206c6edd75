/*
 * Binds one row of an on/off device list to its view, in one of four modes: normal control, scene
 * selection, condition setup or trigger setup. Each set method looks up the device by position and
 * picks a controller from its type. It then draws the open or closed state through the base
 * class's setOpenState and colours the on/off labels. Last, it installs the click handler for that
 * mode. Set the touch helper before calling setCmdLayout, because the sort icon is shown or hidden
 * at bind time.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder.onoff

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.recycleview.RecyclerViewItemTouchHelper
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.control.Socket86DevCtr
import com.belnovio.smarthome.module.device.adapter.control.TimingSocketDevCtr
import com.belnovio.smarthome.module.device.adapter.control.WiFiSocketDevCtr
import com.belnovio.smarthome.module.device.adapter.control.infrared.InfraredDevCtr
import com.belnovio.smarthome.module.device.adapter.control.lock.LockDevCtr
import com.belnovio.smarthome.module.device.adapter.control.switchctr.DefenceDevCtr
import com.belnovio.smarthome.module.device.adapter.control.switchctr.FreeStickersDevCtr
import com.belnovio.smarthome.module.device.adapter.control.switchctr.MusicDevCtr
import com.belnovio.smarthome.module.device.adapter.control.switchctr.OnOffDevCtr
import com.belnovio.smarthome.module.device.adapter.control.switchctr.SwitchCurtainsCtr
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import com.belnovio.smarthome.socketapi.gateway.YaGateway

import java.util.ArrayList

class MyONOfViewHolder : ONOFFBaseViewHolder {

    /**
     * Each controller is replaced only when its matching set method gets a valid position, so an
     * out-of-range call keeps the previous row's controller.
     */
    private var cmdCtr: CmdCtrInterface? = null
    private var baseInfoCtr: SetBaseInfoInterface? = null
    private var devConditionDevCtr: DevConditionInterface? = null
    private var devTriggerDevCtr: DevTriggerInterface? = null
    /**
     * The adapter's shared device list; every position passed in indexes into it.
     */
    val list: ArrayList<LocalDevInfo>
    /**
     * Optional; while null the sort icon stays hidden and long presses always reach the
     * controller.
     */
    var touchHelper: RecyclerViewItemTouchHelper? = null

    constructor(list: ArrayList<LocalDevInfo>, itemView: View) : super(itemView) {
        this.list = list
    }

    fun setRecyclerItemTouchHelper(viewItemTouchHelper: RecyclerViewItemTouchHelper) {
        this.touchHelper = viewItemTouchHelper
    }

    fun setCmdLayout(position: Int) {

        // An out-of-range position returns silently, leaving the previous binding's views and
        // listeners in place.
        if (list.size <= position) {
            return
        }
        val device = list[position]

        // Exact type ids are checked before the two category checks, so a listed id never falls
        // through to them; anything unmatched gets the generic OnOffDevCtr.
        val deviceType2 = DeviceEnum.getDeviceType2(device.devListBean.dev_type)

        // Device type codes: "0601" defence devices, "0502" infrared devices
        cmdCtr = if (device.devListBean.dev_type == DeviceEnum.SWITCH_CURTAINS.id || device.devListBean.dev_type == DeviceEnum.PUSH_WINDOW.id)
            SwitchCurtainsCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.FREE_STICKERS.id)
            // Free stickers get a controller with no holder or device, and only for commands; for
            // base info they fall through to OnOffDevCtr.
            FreeStickersDevCtr()
        else if (device.devListBean.dev_type == DeviceEnum.MUSIC.id)
            MusicDevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.SMART_LOCK.id)
            LockDevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.SOCKET.id)
            Socket86DevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.TIMING_SOCKET.id)
            TimingSocketDevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.WIFI_SOCKET.id)
            WiFiSocketDevCtr(this, device)
        else if (deviceType2 == DeviceEnum._1_SENSOR_2_DEFENSE)
            // Defence devices have no branch in the base-info chain below, so their base info
            // comes from OnOffDevCtr.
            DefenceDevCtr(this, device)
        else if (deviceType2 == DeviceEnum._1_INFRARED_2_COMMON)
            InfraredDevCtr(this, device)
        else
            OnOffDevCtr(this, device)

        baseInfoCtr = if (device.devListBean.dev_type == DeviceEnum.SWITCH_CURTAINS.id || device.devListBean.dev_type == DeviceEnum.PUSH_WINDOW.id)
            // A second instance is built even when the class matches cmdCtr, so the command and
            // base-info controllers never share one object.
            SwitchCurtainsCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.MUSIC.id)
            MusicDevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.SMART_LOCK.id)
            LockDevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.SOCKET.id)
            Socket86DevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.TIMING_SOCKET.id)
            TimingSocketDevCtr(this, device)
        else if (device.devListBean.dev_type == DeviceEnum.WIFI_SOCKET.id)
            WiFiSocketDevCtr(this, device)
        else if (deviceType2 == DeviceEnum._1_INFRARED_2_COMMON)
            InfraredDevCtr(this, device)
        else
            OnOffDevCtr(this, device)

        // Only curtains use the curtain-specific open check; push windows share the curtain
        // controller but are read with plain isOpen.
        val isOpen = if (device.devListBean.dev_type == DeviceEnum.SWITCH_CURTAINS.id) {
            ONOFFMode.isOpenCurtain(device.cmd)
        } else
            ONOFFMode.isOpen(device.cmd)

        setOpenState(isOpen, device)

        setTextColor(isOpen, itemView)
        baseInfoCtr?.setBaseInfo()
        // WiFi sockets skip the gateway-online check; for other devices an offline gateway shows a
        // toast and reaches neither the controller nor itemViewClick.
        itemView.setOnClickListener {
            if (!YaGateway.isOnline && device.devListBean.dev_type != DeviceEnum.WIFI_SOCKET.id) {
                ToastUtils.showShortToast(R.string.gateway_is_not_online)
                return@setOnClickListener
            }
            cmdCtr?.onCmdClick()
            // itemViewClick comes from the base holder and must be set before any tap, or the !!
            // throws; the position is the one captured at bind time.
            itemViewClick!!.onNext(position)
        }

        // The sort handle is visible only while long-press drag reordering is enabled.
        if (touchHelper == null) {
            itemView.findViewById<ImageView>(R.id.vSort).visibility = View.GONE
        } else {
            if (touchHelper!!.isLongPressDragEnabled) {
                itemView.findViewById<ImageView>(R.id.vSort).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.vSort).visibility = View.GONE
            }
        }

        itemView.setOnLongClickListener {
           // While drag is enabled the long press is left to dragging and the controller is
           // skipped; every branch returns true, so the press is always consumed.
           if (touchHelper == null || !touchHelper!!.isLongPressDragEnabled) {
                if (!YaGateway.isOnline && device.devListBean.dev_type != DeviceEnum.WIFI_SOCKET.id) {
                    ToastUtils.showShortToast(R.string.gateway_is_not_online)
                    return@setOnLongClickListener true
                }
                cmdCtr?.onCmdLongClick()
           }
            true
        }

    }


    /**
     * Scene-picking mode builds no controller, and a tap just hands the device to
     * chooseDevObservableOnNext; curtains are read with plain isOpen here.
     */
    fun setSceneAddDevCtr(position: Int) {
        if (list.size <= position) {
            return
        }
        val device = list[position]
        val isOpen = ONOFFMode.isOpen(device.cmd)

        setOpenState(isOpen, device)
        setTextColor(isOpen, itemView)
        itemView.setOnClickListener { chooseDevObservableOnNext(device) }

    }

    /**
     * Condition mode: only the defence category gets DefenceDevCtr, and a tap opens that
     * controller's condition dialog.
     */
    fun setDevConditionDevCtr(position: Int) {
        if (list.size <= position) {
            return
        }
        val device = list[position]

        // "02" is the defence device category
        devConditionDevCtr = when (DeviceEnum.getDeviceType1(device.devListBean.dev_type)) {
            DeviceEnum._1_DEFENSE -> DefenceDevCtr(this, device)
            else -> OnOffDevCtr(this, device)
        }

        val isOpen = ONOFFMode.isOpen(device.cmd)

        setOpenState(isOpen, device)
        setTextColor(isOpen, itemView)
        itemView.setOnClickListener { devConditionDevCtr?.onClickOpenConditionDialog() }

    }

    /**
     * Trigger mode: defence and lock categories get their own controllers, all others OnOffDevCtr,
     * and a tap opens the trigger dialog.
     */
    fun setDevTriggerDevCtr(position: Int) {
        if (list.size <= position) {
            return
        }
        val device = list[position]

        // "02" is the defence device category, "0D" the lock category
        devTriggerDevCtr = when (DeviceEnum.getDeviceType1(device.devListBean.dev_type)) {
            DeviceEnum._1_DEFENSE -> DefenceDevCtr(this, device)
            DeviceEnum._1_LOCK -> LockDevCtr(this, device)
            else -> OnOffDevCtr(this, device)
        }

        val isOpen = ONOFFMode.isOpen(device.cmd)

        setOpenState(isOpen, device)
        setTextColor(isOpen, itemView)
        itemView.setOnClickListener { devTriggerDevCtr?.onClickTriggerDialog() }

    }


    /**
     * Exactly one label is highlighted: with isOpen true, vOnText gets line_device_orange_on and
     * vOffText line_device; with false, vOffText gets line_device_orange_off and vOnText
     * line_device. Missing labels are skipped.
     */
    fun setTextColor(isOpen: Boolean, itemView: View?) {
        itemView?.let {
            itemView.findViewById<TextView?>(R.id.vOnText)
                    ?.setTextColor(ActivityCompat.getColor(itemView.context, if (isOpen) R.color.line_device_orange_on else R.color.line_device))
        }
        itemView?.let {
            itemView.findViewById<TextView?>(R.id.vOffText)
                    ?.setTextColor(ActivityCompat.getColor(itemView.context, if (!isOpen) R.color.line_device_orange_off else R.color.line_device))
        }
    }


    /**
     * These three visibility helpers are public and unused in this class; each hides its view with
     * GONE, so the row shrinks.
     */
    fun setClickLongDot(isVisible: Boolean) {
        itemView.findViewById<ImageView>(R.id.vDot).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setLockDevLog(isVisible: Boolean) {
        itemView.findViewById<RelativeLayout>(R.id.layoutMessage).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setTimingSocket(isVisible: Boolean) {
        itemView.findViewById<TextView>(R.id.timingSocket).visibility = if (isVisible) View.VISIBLE else View.GONE
    }


}
