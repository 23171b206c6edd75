/*
 * Lists the Wi-Fi products that can be added and opens the matching setup flow when one is tapped.
 * onCreate builds the adapter over wifiProductsList before initView, because initView and initData
 * both use it through !!. initView then wires the list and the click stream, and initData fills
 * the list and refreshes it. A tap delivers the item's wifiDeviceType to startActivity, which maps
 * it to the next screen.
 */
package com.belnovio.smarthome.module.wifi

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.wifi.WIFIProductsInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WIFIProductsActivity : BaseActivity() {

    private val wifiProductsList = ArrayList<WIFIProductsInfo>()
    private var wifiProductsAdapter: WIFIProductsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_products)
        wifiProductsAdapter = WIFIProductsAdapter(this, wifiProductsList)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.wifiProducts).apply {
            layoutManager = LinearLayoutManager(this@WIFIProductsActivity)
            adapter = wifiProductsAdapter
        }

        // Subscribing here makes the adapter keep this subscription's emitter for row clicks.
        // bindUntilEvent disposes the subscription when the activity is destroyed.
        wifiProductsAdapter!!.itemClickListen()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { t: WIFIProductsInfo ->
                    startActivity(t.wifiDeviceType)
                }
    }

    private fun initData() {
        val wifiSocket = WIFIProductsInfo().apply {
            resString = R.string.wifi_socket_string
            resImage = R.drawable.wifi_socket_img
            wifiDeviceType = DeviceEnum.WIFI_SOCKET.id
        }
        wifiProductsList.add(wifiSocket)

        // The list is shared by reference with the adapter, so it must be told to redraw after
        // items are added.
        wifiProductsAdapter!!.updateAdapter()
    }


    private fun startActivity(type: String) {
        // Only the Wi-Fi socket type is handled, and any other type does nothing.
        if (type == DeviceEnum.WIFI_SOCKET.id) {

            //前置页
            start(WiFiFrontPartActivity::class, this)

        }
    }


}
