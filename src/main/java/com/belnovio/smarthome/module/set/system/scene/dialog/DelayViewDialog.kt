/*
 * A bottom sheet with a wheel picker of delay choices. Init builds two parallel lists: labels
 * shown on the wheel and the matching values in seconds. The wheel's selected index maps straight
 * to a value through getDelayData. Cancel is wired here, while the caller supplies the commit
 * handler through commit.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.weigan.loopview.LoopView
import com.belnovio.smarthome.R

class DelayViewDialog(context: Context) {

    val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_delay_choose))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)  // or any custom width ie: 300
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)  // or any custom height ie: 300
            .setContentBackgroundResource(R.color.transparent)
            .create()
    private val vDelay by lazy { dialog.holderView.findViewById<LoopView>(R.id.vDelay) }
    private val layoutCommit by lazy { dialog.holderView.findViewById<TimeCommitLayout>(R.id.layoutCommit) }

    /**
     * Holds Ints plus a single 0.5 Double, which is why its type is Any. It must stay
     * index-aligned with timeTextList.
     */
    private val timeDataList = arrayListOf<Any>()
    private val timeTextList = arrayListOf<String>()


    init {
        for (i in 0..5){
            timeDataList.add(i)
            timeTextList.add("${i}s")
        }
        for (i in 1..5){
            timeDataList.add(i * 10)
            timeTextList.add("${i * 10}s")
        }
        for (i in 1..5){
            timeDataList.add(i * 60)
            timeTextList.add("${i}min")
        }
        for (i in 1..3){
            timeDataList.add(i * 5 * 60)
            timeTextList.add("${i * 5}min")
        }
        // Inserted at index 1 so that 0.5s sits between 0s and 1s. Both lists get the same insert
        // to stay aligned, giving 20 entries.
        timeDataList.add(1, 0.5)
        timeTextList.add(1, "0.5s")

        vDelay.setItems(timeTextList)

        layoutCommit.findViewById<TextView>(R.id.vCancel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

    }

    /**
     * The selected index reads timeDataList directly, so the third wheel row gives 1.
     */
    fun getDelayData(): Any{
        val position = vDelay.selectedItem
        return timeDataList[position]
    }

    fun commit(listener: View.OnClickListener){
        layoutCommit.findViewById<TextView>(R.id.vCommit).setOnClickListener(listener)
    }

}
