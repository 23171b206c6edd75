/*
 * Demo screen for iFlytek speech: once the record-audio permission is granted, one button opens a
 * recognition dialog and the other reads the input field aloud with the cloud synthesizer. Dialog
 * results go to MyRecognizerDialogListener, which stores each parsed segment in mIatResults,
 * rewrites the whole field from the map, and on the final result sends the joined text as a
 * command through VoiceApi. startSpeechDialog clears the map before showing, so each session
 * starts empty. SDK status and errors are shown as short toasts through showTip, while startSpeech
 * reports raw, unparsed result strings through mRecoListener.
 */
package com.belnovio.smarthome.module.voice.demo

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import cn.talrarix.sourdough.etc.ALog
import com.blankj.utilcode.utils.ToastUtils
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.ui.RecognizerDialogListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.module.voice.VoiceJsonParser
import com.belnovio.smarthome.socketapi.voice.VoiceApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.norvezo.kdroid.kandy.etc.toast
import org.json.JSONException
import org.json.JSONObject

class TestVoiceActivity : BaseActivity() {

    /**
     * Dictation segments keyed by their "sn" field. Insertion order is kept, so joining the values
     * rebuilds the sentence in arrival order, and a repeated sn replaces its earlier segment in
     * place. Entries are cleared when a new dialog is started, so each dialog rebuilds only its
     * own text.
     */
    private val mIatResults = LinkedHashMap<String, String>()

    companion object {
        fun start(context: Context) {
            start(TestVoiceActivity::class, context)
        }
    }

    /**
     * Listener for the dialog-free recognizer started in startSpeech; it only shows and logs the
     * raw JSON result and never adds to mIatResults.
     */
    private val mRecoListener = object : RecognizerListener {
        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            ALog.i("RecognizerListener ==> result=${results.resultString}")
            println(results.resultString)
            showTip(results.resultString)
        }

        override fun onError(error: SpeechError) {
            showTip(error.getPlainDescription(true))
            ALog.e("error.getPlainDescription(true)==${error.getPlainDescription(true)}")
        }

        override fun onBeginOfSpeech() {
            showTip(" 开始录音 ")
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            showTip(" 声音改变了 ")
        }

        override fun onEndOfSpeech() {
            showTip(" 结束录音 ")
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_voice)
        //开启录音权限
        RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {
            if (!it) {
                toast("请打开语音控制权限，以提供语音识别功能")
            } else {
                initSpeech()
                initView()
            }
        }

    }

    private fun initSpeech() {
    }

    private fun initView() {
        findViewById<Button>(R.id.btn_startspeech).setOnClickListener {
            startSpeechDialog()
        }

        findViewById<Button>(R.id.btn_startspeektext).setOnClickListener {
            speekText()
        }
    }

    /**
     * Creates a new synthesizer on each click, applies voice, speed, volume and cloud engine
     * settings, then speaks the current input text; playback progress and completion go to
     * MySynthesizerListener.
     */
    private fun speekText() {
        // 1.创建SpeechSynthesizer对象
        val mTts = SpeechSynthesizer.createSynthesizer(this, null);
// 2.合成参数设置
        mTts.setParameter(SpeechConstant.VOICE_NAME, "vixyun");// 设置发音人
        mTts.setParameter(SpeechConstant.SPEED, "50");// 设置语速
        mTts.setParameter(SpeechConstant.VOLUME, "80");// 设置音量
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD); //设置云端
// 设置合成音频保存路径
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, "./sdcard/iflytek.pcm");
// 3.开始合成
        val et_input = findViewById<EditText>(R.id.et_input)!!
        var text: String = et_input.text.toString()
        mTts.startSpeaking(text, MySynthesizerListener());

    }

    private fun startSpeechDialog() {
        // 1.创建RecognizerDialog对象
        val mDialog = RecognizerDialog(this, MyInitListener());
        // 2.设置听写参数
        mDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");// 设置中文
        mDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 3.设置回调接口
        mDialog.setListener(MyRecognizerDialogListener());
        // Cleared right before showing, so segments from an earlier dialog never mix into the new
        // sentence.
        mIatResults.clear()
        mDialog.show()
    }

    /**
     * Runs recognition without a dialog; results go to mRecoListener, not to the segment map or
     * the input field.
     */
    private fun startSpeech() {
        //1.创建SpeechRecognizer对象
        val mIat = SpeechRecognizer.createRecognizer(this, null);
        //2.设置听写参数
        mIat.setParameter(SpeechConstant.DOMAIN, "iat") //应用领域:iat
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");//设置语言:中文
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        //3. 开始听写
        mIat.startListening(mRecoListener);
    }

    private fun showTip(data: String) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show()
    }


    /**
     * Calls VoiceApi on the io scheduler and handles the result on the main thread, because the
     * success branch shows a toast; failures are only logged.
     */
    private fun sendCmd(str: String) {
        VoiceApi.cmd(str).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastUtils.showLongToast("收到命令")
                }, {
                    ALog.e("sendCmd error==${it.message}")
                })
    }

    inner class MySynthesizerListener : SynthesizerListener {

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle) {
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
        }

        override fun onSpeakBegin() {
            showTip(" 开始播放 ")
        }

        override fun onSpeakPaused() {
            showTip(" 暂停播放 ")
        }

        override fun onSpeakResumed() {
            showTip(" 继续播放 ")
        }

        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String) {
        }

        /**
         * A null error means playback finished normally; otherwise the SDK's plain description is
         * shown.
         */
        override fun onCompleted(error: SpeechError?) {

            if (error == null) {
                showTip("播放完成 ");
            } else {
                showTip(error.getPlainDescription(true));
            }
        }
    }

    inner class MyRecognizerDialogListener : RecognizerDialogListener {

        override fun onError(speechError: SpeechError) {
        }

        /**
         * Each call handles one partial result: it parses the JSON into text, files it under its
         * sn, and redraws the full sentence. For example, sn 1 "打开" and then sn 2 "空调" leave
         * "打开空调" in the field.
         */
        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            var text = results.resultString
            showTip(text)
            println(" 没有解析的 :" + text)
            val resultText = VoiceJsonParser.parseIatResult(text)
            println(" 解析后的 :" + resultText)
            var sn: String? = null
            // 读取json结果中的sn字段
            try {
                val resultJson = JSONObject(results.resultString)
                sn = resultJson.optString("sn")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            sn?.also {
                mIatResults[it] = resultText
            }
            val resultBuffer = StringBuffer()
            for (key in mIatResults.keys) {
                resultBuffer.append(mIatResults[key])
            }
            val et_input = findViewById<EditText>(R.id.et_input)!!
            et_input.setText(resultBuffer.toString())
            // Moves the cursor to the end of the rebuilt text.
            et_input.setSelection(et_input.length())

            // Only the final result sends a command, and it carries the whole assembled sentence
            // rather than the last segment.
            if (isLast) {
                sendCmd(resultBuffer.toString())
            }
        }
    }

    inner class MyInitListener : InitListener {
        override fun onInit(code: Int) {
            // Any code other than SUCCESS means the dialog's engine did not start, so only a
            // failure tip is shown.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败 ")
            }
        }

    }
}
