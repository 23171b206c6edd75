/*
 * Sends the text typed into addElectricEdit through ElectricBoxApi and closes the screen with a
 * success toast once the call succeeds. The request runs on an IO thread and its result is handled
 * on the main thread.
 */
package com.belnovio.smarthome.module.box

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.socketapi.box.ElectricBoxApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddElectricBoxActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_electric_box)
        // Only this button is given the listener, so onClick does not check which view was tapped.
        findViewById<Button>(R.id.btnElectricSetting).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only an empty field is refused here, with a hint toast; whitespace-only text is still
        // sent.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.addElectricEdit).text.toString())) {
            ElectricBoxApi.addCommit(findViewById<EditText>(R.id.addElectricEdit).text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showToast(R.string.add_result_success)
                    finish()
                }, {
                    // The server's refusal is shown by the app's error handler; the screen stays.
                })
        } else {
            showToast(R.string.electric_box_hint)
        }
    }
}
