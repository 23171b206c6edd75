/*
 * Lists cameras in a RecyclerView: the adapter starts empty, and the camera list is fetched from
 * DevListApi on an IO thread and handed to the adapter on the main thread.
 */
package com.belnovio.smarthome.module.about

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.camera.CameraMode
import com.belnovio.smarthome.module.camerav380.v380.DeviceLoginManager
import com.belnovio.smarthome.module.defense.CameraAdapter
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_egg.*

class EggActivity : BaseActivity() {

    private val cameraAdapter: CameraAdapter by lazy { CameraAdapter(arrayListOf()) }
    val deviceManager:DeviceLoginManager by lazy { DeviceLoginManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_egg)

        initialize()

    }

    private fun initialize() {
        vList.layoutManager = LinearLayoutManager(vList.context)
        vList.adapter = cameraAdapter
        cameraAdapter.clickItemListener().map { CameraMode.getCmeraMac(it.mac) }
                .doOnNext { }.subscribe()


        // The subscription is not kept, and errors are only printed, leaving the list empty.
        DevListApi.getCameraList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { list -> cameraAdapter.refreshList(list) }
                .subscribe({ }, { it.printStackTrace() })
    }


}
