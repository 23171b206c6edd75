/*
 * Shows a screen with a back button and a vertical list of sample voice commands, filled once from
 * a fixed list in onCreate.
 */
package com.belnovio.smarthome.module.voice

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity

class VoiceHelpActivity : BaseActivity() {
    /**
     * Created on first use in initialize, starting with an empty list that initData fills through
     * refreshData.
     */
    private val voiceHelpAdapter by lazy {
        VoiceHelpAdapter(arrayListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_help)
        initialize()
        initData()
    }

    private fun initialize() {
        findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.vList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = voiceHelpAdapter
        }
    }

    private fun initData() {
        // Hard-coded entries, so this screen does not load its list from anywhere else.
        val list = arrayListOf("打开大灯", "打开大灯2", "打开大灯3", "打开大灯4", "打开大灯5")
        voiceHelpAdapter.refreshData(list)
    }
}
