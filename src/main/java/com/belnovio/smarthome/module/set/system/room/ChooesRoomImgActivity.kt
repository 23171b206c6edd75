/*
 * Shows every room background in a four-column grid and returns the one the user taps. The
 * adapter's click stream sets currentImg. The OK button sends its title back to the caller under
 * EditRoomActivity.KET_ROOM_BACKGROUND with result code 10, then closes.
 */
package com.belnovio.smarthome.module.set.system.room

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.loadClickItem

class ChooesRoomImgActivity : BaseActivity() {


    private val imgAdapter = RoomImgAdapter(ArrayList())
    var currentImg: RoomBackground? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_room_choose_img)
        initialize()
        initData()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vImgList).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = imgAdapter

            loadClickItem<RoomImgAdapter.RoomImgViewHolder>(0) { clickFirst() }
        }

        imgAdapter.clickItem()
                .subscribe {
                    currentImg = it
                }

        findViewById<TextView>(R.id.vOK).setOnClickListener {
            // With nothing chosen, OK does nothing and the screen stays open.
            if (currentImg == null) return@setOnClickListener
            setResult(10, Intent().putExtra(EditRoomActivity.KET_ROOM_BACKGROUND, currentImg!!.title))
            finish()
        }
    }

    private fun initData() {
        val list = ArrayList<RoomBackground>()
        // values() gives every enum constant in declaration order, so the grid lists them all.
        list.addAll(RoomBackground.values())
        imgAdapter.refreshList(list)
    }
}
