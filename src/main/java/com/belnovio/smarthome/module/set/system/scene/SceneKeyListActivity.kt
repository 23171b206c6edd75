/*
 * Lets the user view and edit a list of keyword strings and hands the edited list back to the
 * screen that opened it. startForResult puts the starting list in the intent, onCreate copies it
 * into keylist, and initialize wires the adapter's delete and tap streams plus the add button. One
 * dialog serves both adding and editing: isAdd and currentPosition are set before it is shown, and
 * its callback reads them to append or replace. The list is returned on back press and on the
 * title's return icon.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.talrarix.sourdough.context.startForResult

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.EditTextDialog

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_scene_key_list.*

import rx_activity_result2.Result

class SceneKeyListActivity : BaseActivity() {

    /**
     * Starts empty. Every change goes through refreshList(keylist), so the adapter always shows
     * the current contents of keylist.
     */
    private val sceneKeyAdapter by lazy {
        SceneKeyAdapter(ArrayList())
    }
    private val keylist = ArrayList<String>()
    /**
     * Index of the keyword being edited. It stays -1 until a row is tapped, and it is only read
     * when isAdd is false.
     */
    var currentPosition = -1
    /**
     * The dialog is built on first use and then reused. Its callback reads isAdd and
     * currentPosition only when the user confirms, so both must be set before show().
     */
    private val editDialog by lazy {
        EditTextDialog(this, "", "关键词内容") {
            if (isAdd) {
                keylist.add(it)
                sceneKeyAdapter.refreshList(keylist)
            } else {
                keylist[currentPosition] = it
                sceneKeyAdapter.refreshList(keylist)
            }
        }
    }

    companion object {
        const val INTENT_KEYLIST = "intent_keylist"
        /**
         * The result is sent with this code, not RESULT_OK, so callers have to compare against
         * this constant.
         */
        const val RESULT_CODE_KEYLIST = 101

        /**
         * keylist 已有的关键词列表
         */
        fun startForResult(
            context: Activity,
            keylist: ArrayList<String>
        ): Observable<Result<Activity>> {
            return SceneKeyListActivity::class.startForResult(context) {
                putExtra(INTENT_KEYLIST, keylist)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_key_list)
        // If the extra is missing, keylist stays empty and the screen starts with no keywords.
        intent.getStringArrayListExtra(INTENT_KEYLIST)?.let {
            keylist.clear()
            keylist.addAll(it)
        }
        initialize()
    }

    /**
     * The same key is used for the request and the result, so the caller reads the edited list
     * back with the key it sent.
     */
    private fun setActivityResult() {
        val intent = Intent()
        intent.putExtra(INTENT_KEYLIST, keylist)
        setResult(RESULT_CODE_KEYLIST, intent)
    }

    override fun onBackPressed() {
        // Must run before super, because super.onBackPressed() finishes the activity and the
        // result has to be in place by then.
        setActivityResult()
        super.onBackPressed()
    }

    private fun initialize() {
        with(vKeyList) {
            this.layoutManager = LinearLayoutManager(this@SceneKeyListActivity)
            this.adapter = sceneKeyAdapter
            sceneKeyAdapter.refreshList(keylist)

        }
        sceneKeyAdapter.deleteListener()
            .doOnNext {
                // The adapter emits the row position. Refreshing straight away keeps later
                // positions in line with keylist.
                keylist.removeAt(it)
                sceneKeyAdapter.refreshList(keylist)
            }
            .subscribe()
        sceneKeyAdapter.clickListener()
            .doOnNext {
                // Order matters: the flag and the index are stored before the dialog can call
                // back.
                isAdd = false
                currentPosition = it
                val keyContent = keylist[currentPosition]
                editDialog.vName.setText(keyContent)
                editDialog.dialog.show()
                // Called after setText, so the selection index equals the text length and the
                // cursor lands at the end.
                setEditText(keyContent)
            }
            .subscribe()
        vAdd.setOnClickListener {
            isAdd = true
            editDialog.vName.setText("")
            editDialog.dialog.show()
            setEditText("")
        }
        // The title's return icon does the same as back: set the result, then finish.
        layoutTitle.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            setActivityResult()
            this.finish()
        }
    }

    /**
     * Shared mode flag. true means the dialog appends, false means it overwrites
     * keylist[currentPosition].
     */
    var isAdd = false

    /**
     * s must be the text just put into vName. A longer string would place the selection past the
     * end of the text.
     */
    private fun setEditText(s: String) {
        editDialog.vName.isFocusable = true
        editDialog.vName.isFocusableInTouchMode = true

        editDialog.vName.requestFocus()
        editDialog.vName.setSelection(s.length)
    }
}
