/*
 * A LinearLayout that cycles through four wind-speed codes and shows the current one either as one
 * to three bar icons or as the vVolumeAuto label. currentIndex points into volumeList. initVolumen
 * sets it from a known code, switchNextVolume advances it with wraparound and redraws, and
 * getNextVolume previews the following code without changing any state.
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

class AirVolumeAdjustView (context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
    private var currentIndex=0

    /**
     * Order of the cycle: after "01" the index wraps back to "02". setCurrentVolume matches these
     * same strings to choose which views to show.
     */
    private val volumeList= arrayListOf("02","03","04","01")

    init {
        inflateLayout(R.layout.view_air_volume_adjust)

    }

    /**
     * Only looks ahead. From index 3 ("01") it returns volumeList[0] = "02", and currentIndex
     * stays unchanged.
     */
    fun getNextVolume():String{
        return if (currentIndex< volumeList.lastIndex)
            volumeList[currentIndex+1]
        else
            volumeList[0]
    }

    fun switchNextVolume():String{

        if (currentIndex< volumeList.lastIndex){
            currentIndex++
        }else{
            currentIndex=0
        }
        setCurrentVolume(currentIndex)

        return volumeList[currentIndex]
    }

    //初始化获取风速
    fun initVolumen(volume: String){
        // A code that is not in the list leaves currentIndex at its previous value, so the view
        // redraws the old state.
        volumeList.forEachIndexed { index, s ->
            if (s==volume){
                currentIndex=index
            }
        }

        setCurrentVolume(currentIndex)
    }


    private fun setCurrentVolume(index: Int){
        // Each branch sets all four views, so no icon from the previous state stays visible.
        when(volumeList[index]){
            "01"->{
                findViewById<TextView>(R.id.vVolumeAuto).visibility= View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeOne).visibility= View.GONE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility= View.GONE
                findViewById<ImageView>(R.id.vVolumeThree).visibility= View.GONE
            }
            "02"->{
                findViewById<ImageView>(R.id.vVolumeOne).visibility= View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility= View.GONE
                findViewById<ImageView>(R.id.vVolumeThree).visibility= View.GONE
                findViewById<TextView>(R.id.vVolumeAuto).visibility= View.GONE
            }
            "03"->{
                findViewById<ImageView>(R.id.vVolumeOne).visibility= View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility= View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeThree).visibility= View.GONE
                findViewById<TextView>(R.id.vVolumeAuto).visibility= View.GONE
            }
            "04"->{
                findViewById<ImageView>(R.id.vVolumeOne).visibility= View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeTwo).visibility= View.VISIBLE
                findViewById<ImageView>(R.id.vVolumeThree).visibility= View.VISIBLE
                findViewById<TextView>(R.id.vVolumeAuto).visibility= View.GONE
            }
        }
    }
}
