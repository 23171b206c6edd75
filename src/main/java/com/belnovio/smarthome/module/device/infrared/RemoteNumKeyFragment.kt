/*
 * Shows a numeric keypad of ten digit keys plus delete and ok, each wrapped in a StudyView, and
 * passes each tap to onKeyNumClickListener as a key string along with the tapped view.
 * onCreateView fills numMap and viewList from the inflated layout. Before that, numMap is empty,
 * so initNotStudyViewState does nothing. In study mode, a tap first resets every key's text color
 * and then highlights the tapped key, so only one key is highlighted at a time.
 */
package com.belnovio.smarthome.module.device.infrared

import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.context.BaseFragment
import com.belnovio.smarthome.utils.ConstantUtils

class RemoteNumKeyFragment : BaseFragment() {

    /**
     * Maps key strings such as "1" or "ok" to their view and study flag. onClick searches it by
     * view id to turn a tapped view back into its key.
     */
    var numMap = mutableMapOf<String, StudyView>()
    var viewList = listOf<TextView>()
    /**
     * Compared with STUDY_MODE on each tap. Any other value, including this default, turns off
     * highlighting.
     */
    var currentMode = CMD_MODE

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        initializ(view)
    }

    private fun initializ(rootView:View) {
        numMap = mutableMapOf(
                "1" to StudyView(rootView.findViewById<TextView>(R.id.vKey1), false),
                "2" to StudyView(rootView.findViewById<TextView>(R.id.vKey2), false),
                "3" to StudyView(rootView.findViewById<TextView>(R.id.vKey3), false),
                "4" to StudyView(rootView.findViewById<TextView>(R.id.vKey4), false),
                "5" to StudyView(rootView.findViewById<TextView>(R.id.vKey5), false),
                "6" to StudyView(rootView.findViewById<TextView>(R.id.vKey6), false),
                "7" to StudyView(rootView.findViewById<TextView>(R.id.vKey7), false),
                "8" to StudyView(rootView.findViewById<TextView>(R.id.vKey8), false),
                "9" to StudyView(rootView.findViewById<TextView>(R.id.vKey9), false),
                "0" to StudyView(rootView.findViewById<TextView>(R.id.vKey0), false),
                "delete" to StudyView(rootView.findViewById<TextView>(R.id.vKeyDelete), false),
                "ok" to StudyView(rootView.findViewById<TextView>(R.id.vKeyOk), false)
        )

        viewList = listOf(
                rootView.findViewById<TextView>(R.id.vKey1),
                rootView.findViewById<TextView>(R.id.vKey2),
                rootView.findViewById<TextView>(R.id.vKey3),
                rootView.findViewById<TextView>(R.id.vKey4),
                rootView.findViewById<TextView>(R.id.vKey5),
                rootView.findViewById<TextView>(R.id.vKey6),
                rootView.findViewById<TextView>(R.id.vKey7),
                rootView.findViewById<TextView>(R.id.vKey8),
                rootView.findViewById<TextView>(R.id.vKey9),
                rootView.findViewById<TextView>(R.id.vKey0),
                rootView.findViewById<TextView>(R.id.vKeyOk),
                rootView.findViewById<TextView>(R.id.vKeyDelete)
        )

        val listener = object :View.OnClickListener {
            override fun onClick(view: View) {
                refreshTextState()
                // Finds the entry whose view id matches the tapped view. No match gives an empty
                // key, and that tap is never reported.
                val key = numMap.entries.find { it.value.view.id == view.id }?.key ?: ""
                if (key.isEmpty())return
                // refreshTextState has already run, so in study mode only the tapped key ends up
                // in the primary color.
                if (view is TextView) setTextState(currentMode == STUDY_MODE, view)
                onKeyNumClickListener?.onClick(key,view)
            }
        }

        viewList.forEach { textView ->
            textView.setOnClickListener(listener)
        }
    }


    /**
     * 初始化非学习的view样式
     */
    fun initNotStudyViewState(studyList:ArrayList<String>, type: String) {
        // Example: studyList ["1","5"] with a non-TV type leaves keys 1 and 5 opaque and dims the
        // other digits to 0.2. It also hides delete and ok, whatever their flags. A TV type keeps
        // every key opaque and visible.
        numMap.forEach {
            it.value.isStudy = studyList.contains(it.key)
                if (type == ConstantUtils.REMOTE_TV) {
                    it.value.view.alpha = 1f
                    // Skips only the rest of this entry, so isStudy is still set for TV remotes.
                    return@forEach
                }
                it.value.view.alpha = if (it.value.isStudy) {
                    1f
                } else {
                    0.2f
                }

                // view!! throws if the fragment's view no longer exists, so this must run while
                // the view is alive.
                if (it.value.view == view!!.findViewById<TextView>(R.id.vKeyDelete)
                        || it.value.view == view!!.findViewById<TextView>(R.id.vKeyOk)) {
                    it.value.view.visibility = View.GONE
                }
            }

    }


    private fun refreshTextState() {
        if (currentMode == STUDY_MODE) viewList.forEach{
            setTextState(false, it)
        }
    }

    /**
     * context!! requires the fragment to be attached. Unchecked keys get a color state list rather
     * than a single color.
     */
    private fun setTextState(isCheck:Boolean, textView: TextView) {
        if (isCheck) {
            textView.setTextColor(ActivityCompat.getColor(context!!, R.color.primary))
        } else {
            textView.setTextColor(ActivityCompat.getColorStateList(context!!, R.color.selector_text_primary))
        }
    }

    /**
     * Empties numMap, so a tap arriving later matches no key and reports nothing.
     */
    override fun onDestroy() {
        numMap.clear()
        super.onDestroy()
    }

    var onKeyNumClickListener: OnKeyNumClickListener? = null

    override fun getLayoutResource(): Int = R.layout.view_remote_num_key

    companion object {

        const val CMD_MODE = "cmd_mode"
        const val STUDY_MODE = "study_mode"

        @JvmStatic
        fun newInstance() = RemoteNumKeyFragment()
    }
}
