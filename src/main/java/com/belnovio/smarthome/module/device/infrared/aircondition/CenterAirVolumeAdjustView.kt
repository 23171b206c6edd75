/*
 * A LinearLayout that shows an air-volume level by toggling four child views while cycling through
 * the codes "01", "02", "03" and "00". initVolumen sets the position from a code, switchNextVolume
 * advances and redraws, and getNextVolume previews the next code without moving; all three share
 * currentIndex.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout

class CenterAirVolumeAdjustView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {

    init {
        // The layout is inflated in the first init, so the child views that setCurrentVolume looks
        // up by id already exist.
        inflateLayout(R.layout.view_air_volume_adjust)
    }

    /**
     * The list order is the cycle order: one, two, three, auto, then back to one.
     */
    private val volumeList = arrayListOf("01", "02", "03", "00")

    private var currentIndex = 0

    /**
     * 获取下一个风量，不改变当前的index
     */
    fun getNextVolume(): String {
        // Wraps from the last index to the first, so index 3 ("00") previews "01".
        val nextIndex = if (currentIndex < volumeList.lastIndex) currentIndex + 1 else 0
        return volumeList[nextIndex]
    }

    /**
     * 切换到下一个风力，并显示
     */
    fun switchNextVolume(): String {
        // Same wrap as getNextVolume, but it moves currentIndex, so the redraw and the returned
        // code stay in step.
        if (currentIndex < volumeList.lastIndex) {
            currentIndex++
        } else {
            currentIndex = 0
        }
        setCurrentVolume(currentIndex)
        return volumeList[currentIndex]
    }

    /**
     * 初始化当前的风量
     * @param volume 通风的档位
     */
    fun initVolumen(volume: String) {
        // An unknown code matches nothing and leaves currentIndex as it was, which is 0 ("01") on
        // first use.
        for (i in 0 until volumeList.size) {
            if (volumeList[i] == volume) {
                currentIndex = i
            }
        }
        setCurrentVolume(currentIndex)
    }

    private fun setCurrentVolume(index: Int) {
        // Every branch sets all four views, so nothing from the previous level stays visible; the
        // bars fill cumulatively, e.g. "02" shows the first two.
        when (volumeList[index]) {
            /**
             * “00”：自动
             * “01”：一档
             * “02”：二档
             * “03”：三档
             */
            "00" -> {
                findViewById<TextView>(R.id.vVolumeAuto).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeOne).visibility = View.GONE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility = View.GONE
                findViewById<ImageView>(R.id.vVolumeThree).visibility = View.GONE
            }
            "01" -> {
                findViewById<ImageView>(R.id.vVolumeOne).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility = View.GONE
                findViewById<ImageView>(R.id.vVolumeThree).visibility = View.GONE
                findViewById<TextView>(R.id.vVolumeAuto).visibility = View.GONE
            }
            "02" -> {
                findViewById<ImageView>(R.id.vVolumeOne).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeThree).visibility = View.GONE
                findViewById<TextView>(R.id.vVolumeAuto).visibility = View.GONE
            }
            "03" -> {
                findViewById<ImageView>(R.id.vVolumeOne).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeThree).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vVolumeAuto).visibility = View.GONE
            }
        }
    }
}
