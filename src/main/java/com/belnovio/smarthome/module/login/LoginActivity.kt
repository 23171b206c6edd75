/*
 * Runs the login screen: opening it first ends any existing session, then lets the user pick
 * password or SMS-code login through two mode links that toggle layouts and the loginSms flag. The
 * login button checks inputs in order for the active mode, calls the matching MyUser login, and on
 * success opens the main screen, saves the account and finishes. The send-code button requests a
 * code and starts the shared AuthTimeService countdown. This activity listens to the countdown's
 * ticks until it is destroyed, updating the button text and the isClick gate.
 */
package com.belnovio.smarthome.module.login

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton

import com.blankj.utilcode.utils.RegexUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.AuthTimeService
import com.belnovio.smarthome.base.activity.NotLoginBaseActivity
import com.belnovio.smarthome.base.push.PushManager
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.cache.LocalSetCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.UserService
import com.belnovio.smarthome.utils.PhoneTextWatcher

import cn.talrarix.sourdough.http.HttpObserver

import kotlinx.android.synthetic.main.activity_login.*

import org.norvezo.kdroid.kandy.etc.toast

class LoginActivity : NotLoginBaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Picks which branch the login button runs: true reads vAccountPhone and vAuthContent, false
     * reads vAccount and vPwd. Only the two mode links change it.
     */
    private var loginSms: Boolean = false
    /**
     * Lets a code request go out only while true. A successful send clears it, and countdown ticks
     * set it again: false for 1 to 60, true otherwise.
     */
    private var isClick: Boolean = true

    companion object {
        fun start(context: Context) {
            LoginActivity::class.start(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // silent logout
        PushManager.unRegister(this)
        MyUser.logout()

        // ===== 输入密码      ====== //
        vPwd.inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        loginEditPwdBtn.setOnCheckedChangeListener(this)

        // ===== 输入帐号      ====== //
        vAccount.setText(LocalSetCache.getAccountHistory())
        // The saved account is read again here, so the !! depends on this emptiness check passing
        // on the same stored value.
        if (!TextUtils.isEmpty(LocalSetCache.getAccountHistory())) {
            vAccount.setSelection(LocalSetCache.getAccountHistory()!!.length)
        }
        vAccount.addTextChangedListener(PhoneTextWatcher(vAccount))
        // Limits the raw text, spaces included, to 13 characters; spaces are removed before
        // validation.
        vAccount.filters = kotlin.arrayOf(InputFilter.LengthFilter(13))

        loginTypePwd.setOnClickListener {
            loginSmsLayout.visibility = View.GONE
            loginAccountPwd.visibility = View.VISIBLE
            loginSms = false
        }

        vMsmLogin.setOnClickListener {
            loginSmsLayout.visibility = View.VISIBLE
            loginAccountPwd.visibility = View.GONE
            loginSms = true
        }

        // ===== 帐号登录      ====== //
        vLogin.setOnClickListener {
            if (loginSms) {
                // 验证码登录
                val account = vAccountPhone.text.toString().replace(" ", "")
                val code = vAuthContent.text.toString()
                // Rules are checked in list order and the click handler returns at the first
                // failure. For example, a bad number and an empty code show only the phone
                // message.
                listOf<Pair<() -> Boolean, String>>(
                        { !RegexUtils.isMobileSimple(account) } to "请输入正确的手机号码",
                        { code.length == 0 } to "验证码不能为空"
                ).forEach { (predicate, error) ->
                    if (predicate()) {
                        toast(error)
                        // find first error and break
                        return@setOnClickListener
                    }
                }

                // Both the success and error callbacks hide this dialog, so it never stays on
                // screen after the request ends.
                showWaitDialog()
                MyUser.smsLogin(account, code)
                        .subscribe(HttpObserver.with({
                            toast("登录成功")
                            hideWaitDialog()
                            MainActivity.start(this)
                            // The account is stored only after a successful login and fills
                            // vAccount the next time this screen opens. On this path it is the SMS
                            // phone number.
                            LocalSetCache.setAccountHistory(account)
                            finish()
                        }, { hideWaitDialog() }))
            } else {
                val account = vAccount.text.toString().replace(" ", "")
                val pwd = vPwd.text.toString()
                listOf<Pair<() -> Boolean, String>>(
                        { !RegexUtils.isMobileSimple(account) } to "请输入正确的手机号码",
                        { pwd.length == 0 } to "密码不能为空"
                ).forEach { (predicate, error) ->
                    if (predicate()) {
                        toast(error)
                        // find first error and break
                        return@setOnClickListener
                    }
                }

                showWaitDialog()
                MyUser.login(account, pwd)
                        .subscribe(HttpObserver.with({
                            toast("登录成功")
                            hideWaitDialog()
                            MainActivity.start(this)
                            LocalSetCache.setAccountHistory(account)
                            finish()
                        }, { hideWaitDialog() }))
            }
        }

        vRegister.setOnClickListener {
            RegisterActivity.start(this)
        }

        vForgetPwd.setOnClickListener {
            ConvertPwdActivity.start(this)
        }

        // ===== 验证码登录      ====== //
        vSendAuthCode.setOnClickListener {
            val account = vAccountPhone.text.toString().replace(" ", "")
            // A number that is empty or fails the simple mobile check gets a toast and no request.
            if (TextUtils.isEmpty(account) || !RegexUtils.isMobileSimple(account)) {
                showToast(R.string.account_phone_correct)
            } else {
                // While the countdown runs, isClick is false, so taps send nothing.
                if (isClick) {
                    UserService.getSIMcode(account)
                            .subscribe(HttpObserver.with({
                                toast("发送验证码成功")
                                AuthTimeService.timer.start()
                                // isClick is always true on entry, so this sets it to false until
                                // the timer's ticks take over.
                                isClick = !isClick
                            }))
                }
            }
        }

        // ===== 定时器状态      ====== //
        AuthTimeService.getAuthTimeObservable().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe {
            // Ticks outside 1 to 60 count as finished. For example, 0 restores "发送验证码" and 42
            // shows "再次获取(42 s)".
            if (1 > it || 60 < it) {
                isClick = true
                vSendAuthCode.text = "发送验证码"
            } else {
                isClick = false
                vSendAuthCode.text = "再次获取($it s)"
            }
        }
    }

    /**
     * 捕获返回键被按下的事件，当按下的为【返回键】时，直接切换到后台运行
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false skips super, so the back key moves the app to the background instead
            // of closing this screen.
            moveTaskToBack(true)
            return false
        }
        return super.onKeyUp(keyCode, event)
    }


    /**
     * Checked shows the password as plain text and unchecked masks it. Afterwards the cursor is
     * moved to the end of any existing text so typing continues where it left off.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            vPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            vPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        val content = vPwd.text.toString()
        if (!TextUtils.isEmpty(content)) {
            vPwd.setSelection(content.length)
        }
    }
}
