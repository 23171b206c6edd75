/*
 * Lets the user type feedback, shows a live character count against a 500 limit, and sends the
 * text through FeedbackApi when vCommit is tapped. The request runs on an IO thread and its result
 * is handled on the main thread. Success shows a toast and closes the screen; failure shows a
 * toast and keeps the text.
 */
package com.belnovio.smarthome.module.about

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.socketapi.about.FeedbackApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initialize()
    }

    private fun initialize() {
        vCommit.setOnClickListener {
            // This counts UTF-16 chars, so exactly 500 passes and 501 is refused, and a character
            // outside the basic plane counts as two. Empty text is not blocked here.
            if (vContent.text.toString().toCharArray().size > 500) {
                showToast("字数大于500字")
            } else {
                FeedbackApi.commit(vContent.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showToast("提交成功")
                        finish()
                    }, {
                        showToast("提交失败")
                    })
            }
        }

        vContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                vNum.text = "${vContent.text.toString().toCharArray().size}/500"
            }
        })
    }
}
