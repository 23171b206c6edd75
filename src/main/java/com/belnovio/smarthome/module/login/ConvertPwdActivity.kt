/*
 * Lets a user set a new password after proving control of a phone number with an SMS code. Three
 * click paths share the activity. The send button requests a code and starts the shared countdown
 * timer. The countdown subscription relabels that button and sets isClick, which gates further
 * sends. The update button validates every field before calling modifyPassword. The two toggles
 * switch masking on the password fields, and onDestroy releases the countdown subscription.
 */
package com.belnovio.smarthome.module.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ToggleButton
import io.reactivex.disposables.Disposable
import cn.talrarix.sourdough.http.HttpObserver
import com.blankj.utilcode.utils.RegexUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.AuthTimeService
import com.belnovio.smarthome.base.activity.NotLoginBaseActivity
import com.belnovio.smarthome.bean.user.LoginResult
import com.belnovio.smarthome.module.user.UserService
import org.norvezo.kdroid.kandy.etc.toast

/**
 * Implements the checked-change listener itself so one callback serves both password visibility
 * toggles.
 */
class ConvertPwdActivity : NotLoginBaseActivity(), CompoundButton.OnCheckedChangeListener {


    /**
     * Only the converEditPwdBtn toggle drives vPwd, and any other button is treated as the confirm
     * toggle and drives vPwdAgain.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = when (buttonView) {
        findViewById<ToggleButton>(R.id.converEditPwdBtn) -> setPwdHideTrans(findViewById<LoginInputLayout>(R.id.vPwd).findViewById<EditText>(R.id.vContent), isChecked)
        else -> setPwdHideTrans(findViewById<LoginInputLayout>(R.id.vPwdAgain).findViewById<EditText>(R.id.vContent), isChecked)
    }

    companion object {
        /**
         * Launches this screen without extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ConvertPwdActivity::class.java))
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_converpwd)
        findViewById<LoginInputLayout>(R.id.vPhone).setInputText(3)
        findViewById<LoginInputLayout>(R.id.vCode).setInputText(2)
        findViewById<ToggleButton>(R.id.converEditPwdBtn).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.converAgainEditPwdBtn).setOnCheckedChangeListener(this)


        findViewById<Button>(R.id.vSendAuthCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Spaces are stripped before validation, so a formatted entry like "138 0000 0000"
                // is checked as eleven digits.
                val phone = findViewById<LoginInputLayout>(R.id.vPhone).findViewById<EditText>(R.id.vContent).text.toString().replace(" ", "")
                if (!RegexUtils.isMobileSimple(phone)) {
                    showToast(R.string.account_phone_correct)
                    return
                }
                // isClick is false while the countdown runs, so taps during those seconds send no
                // request.
                if (isClick) {
                    UserService.getSIMcode(phone = phone).subscribe(HttpObserver.with {
                        this@ConvertPwdActivity.toast("发送验证码成功")
                        AuthTimeService.timer.start()
                        // isClick is true on entry here, so this sets it false until the countdown
                        // subscriber re-enables it.
                        isClick = !isClick
                    })
                }
            }
        }
        )
        // Countdown ticks: 1..60 seconds left disables resending
        authTimeDisposable = AuthTimeService.getAuthTimeObservable().subscribe {
            // Any value outside 1..60 resets the button, so a tick of 0 restores the original
            // label, while 45 shows the label with "(45 s)".
            if (1 > it || 60 < it) {
                isClick = true
                findViewById<Button>(R.id.vSendAuthCode).text = "发送验证码"
            } else {
                isClick = false
                findViewById<Button>(R.id.vSendAuthCode).text = "再次获取(" + it + " s)"
            }
        }
        findViewById<Button>(R.id.vUpdate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curPhone = findViewById<LoginInputLayout>(R.id.vPhone).findViewById<EditText>(R.id.vContent).text.toString().replace(" ", "")
                //新密码
                val newPwd = findViewById<LoginInputLayout>(R.id.vPwd).findViewById<EditText>(R.id.vContent).text.toString()
                //验证新密码
                val againPwd = findViewById<LoginInputLayout>(R.id.vPwdAgain).findViewById<EditText>(R.id.vContent).text.toString()
                val code = findViewById<LoginInputLayout>(R.id.vCode).findViewById<EditText>(R.id.vContent).text.toString()

                // A mismatch is reported with the resource message before the ordered checks run.
                if (newPwd != againPwd) {
                    this@ConvertPwdActivity.toast(resources.getString(R.string.update_pwd_auth_text))
                    return
                }
                // Each check is a lambda evaluated in order, and the first true one shows its
                // message and stops. With a valid phone and an empty code, only the code message
                // appears, even if the password is also short.
                listOf(
                        { !RegexUtils.isMobileSimple(curPhone) } to "请输入正确的手机号码",
                        { code.isEmpty() } to "验证码不能为空",
                        { newPwd.isEmpty() } to "密码不能为空",
                        { againPwd.isEmpty() } to "确认密码不能为空",
                        { newPwd != againPwd } to "两次密码不一致",
                        { 8 > newPwd.length } to "密码长度小于8",
                        { !newPwd.matches(getString(R.string.pwd_format_string).toRegex()) } to "密码不符合格式"
                ).forEach {
                    if (it.first()) {
                        this@ConvertPwdActivity.toast(it.second)
                        return
                    }
                }
                // The screen closes only after the server reports success.
                UserService.modifyPassword(phone = curPhone, newPwd = newPwd, code = code).subscribe(HttpObserver.with { _: LoginResult ->
                    this@ConvertPwdActivity.toast(getString(R.string.success_pwd_update))
                    this@ConvertPwdActivity.finish()
                })
            }
        })
    }

    /**
     * A checked toggle shows the password as plain text, and an unchecked one masks it.
     */
    private fun setPwdHideTrans(pwdEdit: EditText, isChecked: Boolean) {
        if (isChecked) {
            pwdEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            pwdEdit.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        val text = pwdEdit.text.toString()
        // The cursor moves to the end so editing continues after the last character, and empty
        // text is left alone.
        if (!TextUtils.isEmpty(text)) {
            pwdEdit.setSelection(text.length)
        }
    }


    /**
     * This gate is shared by the send click handler and the countdown subscriber, which both write
     * it.
     */
    var isClick = true

    private var authTimeDisposable: Disposable? = null

    override fun onDestroy() {
        // Disposing here stops countdown ticks from updating views of a destroyed activity.
        authTimeDisposable?.dispose()
        authTimeDisposable = null
        super.onDestroy()
    }

}
