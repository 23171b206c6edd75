/*
 * Shows a device's current and newest firmware versions and, on tap, sends an OTA update request.
 * The caller passes the device id and type through startActivity, and onCreate reads them before
 * initView fetches the versions on the io scheduler. Wi-Fi devices use a single version request,
 * while Zigbee devices zip the gateway device list with the firmware list. showView fills the
 * layout on the main thread and hides the update button when both versions match. The click
 * handler is set in onResume and, for Zigbee, needs zigbeeWlType set by an earlier version fetch;
 * each request is bound to end on DESTROY.
 */
package com.belnovio.smarthome.wifisocket.updata

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.OtaListResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerResult
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.google.gson.Gson
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_ota_update.*
import org.norvezo.kdroid.kandy.etc.toast

class WifiOtaUpdataActivity : BaseActivity()
{
    internal var devId:String?=null

    companion object {

        /**
         * Extra keys shared by startActivity and onCreate, so renaming one means changing both.
         */
        private const val DEVICE_ID = "dev_id"
        private const val DEVICE_TYPE = "dev_type"

        /**
         * Both values must be non-null here, but onCreate still reads them as nullable because the
         * activity can be launched by other intents.
         */
        fun startActivity(context: Context, dev_id: String,dev_type:String) {
            WifiOtaUpdataActivity::class.start(context) {
                putExtra(DEVICE_ID, dev_id)
                putExtra(DEVICE_TYPE, dev_type)
            }
        }
    }

   private var devType :String?=null

    // A Zigbee device's firmware type and mac, known once its versions are shown
    private var zigbeeWlType: String? = null
    private var zigbeeMac: String? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota_update)
        // If the activity is started without these extras, devId is null and initView makes no
        // request.
        devId = intent.getStringExtra(DEVICE_ID)
        devType = intent.getStringExtra(DEVICE_TYPE)
        initView()
    }

    private fun initView()
    {
        // Without a device id the view keeps the layout's own text and the update button stays as
        // the layout defines it.
        devId?: return
        // DEVICE_WIFI and DEVICE_ZIGBEE devices fetch their versions; any other type keeps the
        // layout's defaults.
        when(devType)
        {
            ConstantUtils.DEVICE_WIFI->{
                WIfiDevListApi.DeviceVersion(devId!!).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe {
                            it?.let {
                            showView(it)
                            }
                    }
            }
            ConstantUtils.DEVICE_ZIGBEE->{
                // The version comes from the gateway's device list, the newest one from the
                // firmware list entry of the device's wl_type.
                Observable.zip(DevListApi.getOriginalDevList(), DevListApi.getOtaListApi(),
                    BiFunction<DevListResult, OtaListResult, WifiDevVerResult> { devList, otaList ->
                        val dev = devList.dev_list.first { it.dev_id == devId }
                        // These are written inside the zip on the io thread and read later by the
                        // click handler. If no listed device matches devId, first() throws before
                        // this line and the error handler below only logs it.
                        zigbeeWlType = dev.wl_type
                        zigbeeMac = dev.mac
                        WifiDevVerResult().apply {
                            mac = dev.mac
                            dev_id = dev.dev_id
                            program_ver_now = dev.ota_ver
                            // When no firmware entry shares the device's wl_type, the newest
                            // version falls back to the current one. For example, an ota_ver of
                            // "1.2" with no matching entry yields "1.2" versus "1.2", which
                            // showView shows as already up to date.
                            program_ver_need = otaList.dev_list.firstOrNull { it.wl_type == dev.wl_type }?.ota_ver ?: dev.ota_ver
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ showView(it) }, { Log.e("WifiOtaUpdata", "version request failed", it) })
            }

        }
    }

    private fun showView(devVer:WifiDevVerResult)
    {
        vCurrentVer.text =devVer.program_ver_now
        vNewVer.text=devVer.program_ver_need

        // The layout is switched only when both versions are non-empty; otherwise the raw version
        // strings set above stay shown without their labels.
        if(!(TextUtils.isEmpty(devVer.program_ver_now)||TextUtils.isEmpty(devVer.program_ver_need))) {
            // Versions are compared as exact strings, so "1.2" and "1.2.0" count as different and
            // the update button is offered.
            if (devVer.program_ver_now == devVer.program_ver_need) {
                ota_ver_msg.visibility=View.VISIBLE
                vCurrentVer.visibility=View.VISIBLE
                ota_ver_msg.text=getString(R.string.ota_ver_already_latest)
                vCurrentVer.text = getString(R.string.ota_ver_current)+devVer.program_ver_now
                vNewVer.visibility= View.GONE
                vCheckVersion.visibility=View.GONE
            }
            else
            {
                ota_ver_msg.visibility=View.GONE
                vCurrentVer.visibility=View.VISIBLE
                vCheckVersion.visibility=View.VISIBLE
                vCurrentVer.text = getString(R.string.ota_ver_current)+devVer.program_ver_now
                vNewVer.visibility= View.VISIBLE
                vNewVer.text=getString(R.string.ota_ver_latest)+devVer.program_ver_need
                 vCheckVersion.text=getString(R.string.ota_update)
            }
        }

        Log.e("vCurrentVer-----------",devVer.program_ver_now ?: "")
        Log.e("vNewVer-----------",devVer.program_ver_need ?: "")


    }



    /**
     * Called from each onResume, so the click listener is set again every time and replaces the
     * previous one.
     */
    private  fun initData()
    {

        vCheckVersion.setOnClickListener {
            devId?.let {
                val update = if (devType == ConstantUtils.DEVICE_ZIGBEE)
                    // If the Zigbee versions have not loaded yet, zigbeeWlType is null and the tap
                    // does nothing. The mac is sent as a one-element JSON array.
                    DevListApi.updateOtaCmd(zigbeeWlType ?: return@setOnClickListener, Gson().toJson(listOf(zigbeeMac)))
                else
                    WIfiDevListApi.DeviceUpdata(it)
                update.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({

                        // Reaching this only means the request succeeded, not that the device
                        // finished updating; the screen closes right after the toast.
                        toast(getString(R.string.ota_ver_update_end))
                        finish()
                    }, { Log.e("WifiOtaUpdata", "update request failed", it) })
            }

        }

    }

    override fun onResume()
    {
        super.onResume()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }


}
