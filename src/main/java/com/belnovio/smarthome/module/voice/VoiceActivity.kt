/*
 * Runs a voice-control screen: a cloud speech recognizer turns speech into text, and the text
 * becomes a command for a home device. Partial JSON results from the recognizer are gathered by
 * segment number. When the last segment arrives, the joined sentence is added to a chat-style
 * list. If the sentence names a cached Wi-Fi device, a local on/off command is sent; otherwise the
 * text goes to a server command API. The isStart flag and speakView keep the recognizer and the
 * wave animation in step. Clicks, end of speech and errors all go through that one path.
 */
package com.belnovio.smarthome.module.voice

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.talrarix.sourdough.etc.ALog

import com.blankj.utilcode.utils.ToastUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.voice.SpeakTextMode
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.voice.demo.TestVoiceActivity
import com.belnovio.smarthome.socketapi.voice.VoiceApi
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDeviceCmdApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedHashMap

import jaygoo.widget.wlv.WaveLineView

import kotlinx.android.synthetic.main.activity_voice.*

import org.norvezo.kdroid.kandy.etc.toast
import org.json.JSONException
import org.json.JSONObject

class VoiceActivity : BaseActivity(), RecognizerListener,InitListener, View.OnClickListener {

    /**
     * True while the screen is in listening mode. Only speakView acts on it, so every change is
     * followed by a speakView call.
     */
    var isStart=false

    //语音转文字
    private val mIat: SpeechRecognizer by lazy {
        SpeechRecognizer.createRecognizer(this, this)
    }

    /**
     * Maps each segment's sn value to its parsed text. Insertion order is kept, so joining the
     * values gives the segments in arrival order. A repeated sn replaces the earlier text.
     */
    private val mIatResults = LinkedHashMap<String, String>()

    /**
     * Built with an empty item list plus six phrase strings from resources.
     */
    private val textAdapter: SpeakTextAdapter by lazy {
        SpeakTextAdapter(mutableListOf(), mutableListOf(getString(R.string.go_home_type),getString(R.string.go_hui_type),getString(R.string.go_eat_type), getString(R.string.go_sleep_type), getString(R.string.go_work_type), getString(R.string.go_wai_type)))
    }

    /**
     * Conversation history shared by every reply path. Entries flagged true hold recognized user
     * speech; entries flagged false hold the app's replies and errors.
     */
    private val speakList=ArrayList<SpeakTextMode>()
    override fun onResume() {
        super.onResume()
        // The wave view follows the activity lifecycle, so pausing the activity also pauses its
        // animation.
        vWaveLine.onResume()
    }

    override fun onPause() {
        super.onPause()
        vWaveLine.onPause()
    }

    override fun onDestroy() {
        speakList.clear()
        // Any session still in progress is stopped before the engine is released.
        mIat?.apply {
            if (isListening)
                stopListening()
            destroy()
        }
        vWaveLine.release()
        voiceParent.removeView(vWaveLine)
        traverse(voiceParent)

        mIatResults.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice)
        // RxPermissions emits one boolean, which is true only when all four permissions are
        // granted.
        RxPermissions(this)
            .request(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { result ->
                if (!result) {
                    toast("请打开语音控制权限，以为你提供更精准的语音识别功能")
                } else {
                    // Recognizer parameters are set only when permission is granted.
                    initSpeech()
                }
                // Runs either way, so the screen starts listening even after a denial. In that
                // case initSpeech was skipped and the recognizer runs with whatever parameters it
                // has by default.
                initView()
            }
    }

    private fun initSpeech()
    {
        mIat?.apply {
            // 设置语法ID和 SUBJECT 为空
            setParameter("cloud_grammar", null)
            setParameter("subject", null)
            //设置返回结果格式
            setParameter("result_type", "json")
            //此处engineType为“cloud”
            setParameter("engine_type", "cloud")
            //设置语音输入语言，zh_cn为简体中文
            setParameter("language", "zh_cn")
            //设置语言区域
            setParameter("accent", "zh_cn")
            //设置语音前端点:静音超时时间，单位ms,即用户多长时间不说话则当做超时处理
            setParameter("vad_bos", "4000")
            //设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入，
            //自动停止录音
            setParameter("vad_eos", "1000")
            //设置标点符号,设置为"0"返回结果无标点
            setParameter("asr_ptt", "0")
        }
    }

    private fun initView(){
        vReturn.setOnClickListener(this)
        vHelp.setOnClickListener(this)
        // 长按帮助进入语音测试页
        vHelp.setOnLongClickListener { TestVoiceActivity.start(this); true }
        vList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = textAdapter
        }
        vStartSpeech.setOnClickListener(this)
        vWaveLine.setOnClickListener(this)
        vSpeechTips.setOnClickListener(this)

        // The screen starts listening as soon as it opens, with no tap needed.
        isStart = true
        speakView(isStart)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.vReturn -> finish()
            R.id.vHelp -> VoiceHelpActivity::class.start(this)
            R.id.vStartSpeech -> {
                isStart = true
                speakView(isStart)
            }
            R.id.vWaveLine -> {
                isStart = false
                speakView(isStart)
            }
            R.id.vSpeechTips -> {
                // The tips text toggles listening on and off; the start button only turns it on,
                // and the wave only turns it off.
                isStart = !isStart
                speakView(isStart)
            }
        }
    }

    /**
     * Drives both the recognizer and the UI from one flag. While speaking, the start button is
     * hidden and the wave is shown and animated; when idle, the reverse.
     */
    private fun speakView(isSpeak: Boolean) {
        if (isSpeak)
            mIat.startListening(this)
        else
            mIat.stopListening()
        vSpeakTitle.text =
            getString(if (isSpeak) R.string.voice_start_speaking_title else R.string.voice_start_speak_title)
        vStartSpeech.visibility = if (!isSpeak) View.VISIBLE else View.INVISIBLE
        vSpeechTips.text = getString(
            if (isSpeak) R.string.voice_start_speak_click_after_tips else
                R.string.voice_start_speak_click_tips
        )
        vWaveLine.visibility = if (isSpeak) View.VISIBLE else View.INVISIBLE
        if (isSpeak)
            vWaveLine.startAnim()
        else
            vWaveLine.stopAnim()
    }
    /**
     * 刷新问答界面
     */
    private fun refresh() {
        textAdapter.refreshData(speakList)
        // Scrolls so the newest entry is visible. Every caller adds an entry first.
        vList.scrollToPosition(textAdapter.itemCount-1)
    }

    override fun onInit(code: Int) {
        Log.d("VoiceActivity", "SpeechRecognizer init() code = $code")
        // A code of 0 means the engine started; any other code is shown to the user.
        if (code != 0)
            ToastUtils.showLongToast("初始化失败，错误码：$code")
    }

    override fun onBeginOfSpeech() {
    }

    override fun onEndOfSpeech() {
        // Only the UI and state are reset here; results for the speech already captured can still
        // arrive through onResult.
        isStart = false
        speakView(isStart)
    }

    override fun onResult(results: RecognizerResult, isLast: Boolean) {
        val text: String = " 没有解析的 :" + results.resultString


        println(text)

        val resultText: String = VoiceJsonParser.parseIatResult(results.resultString)
        println(" 解析后的 :$resultText")

        // optString returns an empty string when sn is absent, so sn stays null only when the JSON
        // fails to parse. Segments with no sn share the empty key and overwrite one another.
        var sn: String ?=null

        // 读取json结果中的sn字段
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (sn != null) {
            mIatResults[sn] = resultText
        }

        // Rebuilt on every callback, but only used when isLast is true. For example, sn "1" giving
        // "turn on" and sn "2" giving " lamp" produce "turn on lamp".
        val resultBuffer =StringBuffer()
        mIatResults.keys.forEach{
            resultBuffer.append(mIatResults[it])
        }
        if (isLast) {
            val result = resultBuffer.toString()
            // Cleared so the next utterance does not pick up segments from this one.
            mIatResults.clear()
            speakList.add(SpeakTextMode(
                result,
                true))
            refresh()
            sendCmd(result) //对文字进行分析，是在控制某一个设备
        }
    }
    private fun sendCmd(text: String) {
        // An empty result gets no reply entry.
        if (text.isEmpty())
            return
        // A device name match takes priority over the server API.
        val socketBean = isWifiSocket(text)
        if (socketBean != null) {
            // Each helper returns either its fixed resource string or an empty string, so this
            // test is true exactly when any of the on-phrases appears. The on test runs before the
            // off test, so text containing both turns the device on.
            if (isOpenWifiSocket(text).isNotEmpty()&&isOpenWifiSocket(text)==getString(R.string.device_on1))
            {
                sendWifiCmd(socketBean, true)
            } else if (isCloseWifiSocket(text).isNotEmpty()&&isCloseWifiSocket(text)==getString(R.string.device_off2)) {
                sendWifiCmd(socketBean, false)
            }else{
                Log.e("--------","没理解")
                val errorMsg=resources.getString(R.string.voice_start_speak_error_tips)
                speakList.add(SpeakTextMode(errorMsg, false))
                refresh()
            }
        } else {
            // Bound to DESTROY, so no list update happens after the activity is gone. If the
            // response has an error, its msg is shown, or a generic error text when msg is empty.
            VoiceApi.cmd(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    if (it.e != null) {
                        val msg=if(it.e!!.msg.isNotEmpty()) it.e!!.msg else resources.getString(R.string.voice_start_speak_error_tips)
                        speakList.add(SpeakTextMode(msg, false))
                        refresh()
                    }else{
                        val successMsg=resources.getString(R.string.voice_start_speak_ok_tips)
                        speakList.add(SpeakTextMode(successMsg, false))
                        refresh()
                    }
                }
        }
    }

    private fun sendWifiCmd(deviceBean: DevListResult.DevListBean, on: Boolean) {
        // The command's outcome is never read. The success reply below is added right away,
        // without waiting for it.
        WifiDeviceCmdApi.cmdOn_off(deviceBean.dev_id, deviceBean.dev_type, on)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            }

        val successMsg=resources.getString(R.string.voice_start_speak_ok_tips)
        speakList.add(SpeakTextMode(successMsg, false))
        refresh()
    }

    private fun isWifiSocket(text: String):DevListResult.DevListBean? {
        // Returns the first cached device, in list order, whose dev_name appears anywhere in the
        // text. It returns null when there is no cached list or no match.
        UserHomeCache.wifiDevList?.dev_list?.forEach {devListBean->
            Log.e("devListBean----------",devListBean.dev_name)
            if(text.contains(devListBean.dev_name)){
                Log.e("devListBean-1---------",devListBean.dev_name)
                return devListBean
            }
        }
        return null
    }

    private fun isOpenWifiSocket(text: String): String {
        return when {
            // Any of the three on-phrases is reduced to device_on1, which is the value sendCmd
            // compares against.
            text.contains(getString(R.string.device_on1))||text.contains(getString(R.string.device_on2))||text.contains(getString(R.string.device_on3)) -> getString(R.string.device_on1)
            else -> ""
        }
    }
    private fun isCloseWifiSocket(text: String): String {
        return when {
            // Either off-phrase is reduced to device_off2, which is the value sendCmd compares
            // against.
            text.contains(getString(R.string.device_off1))||text.contains(getString(R.string.device_off2)) -> getString(R.string.device_off2)
            else -> ""
        }
    }

    override fun onError(error: SpeechError) {
        ALog.e(
            "error.getPlainDescription(true)=="
                    + error.getPlainDescription(true)
        )
        ALog.e(
            "error.errorDescription=="
                    + error.errorDescription
        )
        // An error ends listening mode, and the engine's description is shown as a reply.
        vWaveLine.stopAnim()
        isStart = false
        speakView(isStart)
        speakList.add(SpeakTextMode(error.errorDescription, false))
        refresh()
    }

    /**
     * Required by RecognizerListener; events are not used.
     */
    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
    }

    /**
     * Volume levels are not used; the wave animation runs on its own.
     */
    override fun onVolumeChanged(volume: Int, data: ByteArray) {
    }

}
