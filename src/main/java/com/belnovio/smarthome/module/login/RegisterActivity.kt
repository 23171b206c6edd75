/*
 * Registers a phone account in three steps: send a verification code, validate the form, then
 * submit. Code sending is gated by isClick, which is set both by a successful send and by each
 * countdown value the AuthTimeService observable emits. That same subscription relabels the send
 * button. A successful registration saves the account and login info, opens MainActivity and
 * finishes this screen. Two toggle buttons switch each password field between masked and plain
 * text.
 */
package com.belnovio.smarthome.module.login

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText

import com.blankj.utilcode.utils.RegexUtils
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.AuthTimeService
import com.belnovio.smarthome.base.activity.NotLoginBaseActivity
import com.belnovio.smarthome.base.start as startActivity
import com.belnovio.smarthome.cache.LocalSetCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.UserService

import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.HttpObserver

import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.layout_login_input.view.*

import org.norvezo.kdroid.kandy.etc.toast

import io.reactivex.disposables.Disposable

/**
 * 注册界面
 */
class RegisterActivity : NotLoginBaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * True while a code may be sent. It is cleared after a successful send and while the countdown
     * is within 1..60.
     */
    var isClick = true

    /**
     * Kept so onDestroy can end the countdown subscription.
     */
    private var authTimeDisposable: Disposable? = null

    companion object {
        fun start(context: Context) {
            RegisterActivity::class.startActivity(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        vPhone.setInputText(InputType.TYPE_CLASS_PHONE)
        registerEditPwdBtn.setOnCheckedChangeListener(this)
        againEditPwdBtn.setOnCheckedChangeListener(this)

        vSendAuthCode.setOnClickListener {
            // Spaces are removed first, so a number typed with spaces still passes the mobile
            // regex.
            var phoneNum = vPhone.vContent.text.toString().replace(" ", "")
            if (phoneNum.isNullOrEmpty() || !RegexUtils.isMobileSimple(phoneNum)) {
                showToast(R.string.account_phone_correct)
                return@setOnClickListener
            }
            // Taps during an active countdown do nothing.
            if (isClick) {
                UserService.getSIMcode(phoneNum).subscribe(HttpObserver.with {
                    toast("发送验证码成功")
                    // The timer is started only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    AuthTimeService.timer.start()
                    isClick = !isClick
                })
            }

        }
        authTimeDisposable = AuthTimeService.getAuthTimeObservable().subscribe {
            // Values outside 1..60 mean no countdown is running. For example, 0 re-enables
            // sending, while 45 disables it and shows "再次获取(45 s)".
            if (1 > it || 60 < it) {
                isClick = true
                vSendAuthCode.text = "发送验证码"
            } else {
                isClick = false
                vSendAuthCode.text = "再次获取(" + it + " s)"
            }
        }

        vRegist.setOnClickListener {
            var phoneNum = vPhone.vContent.text.toString().replace(" ", "")
            var pwd = vPwd.vContent.text.toString()
            var confirmPwd = vPwdAgain.vContent.text.toString()
            var authCode = vAuthContent.text.toString()
            ALog.i("registerInfo==" + phoneNum)
            // The checks run lazily in list order, and the first failing one shows its message and
            // stops. With pwd and confirm both "abc", the mismatch check passes and the length
            // check reports "密码长度小于8".
            listOf(
                    Pair({ !RegexUtils.isMobileSimple(phoneNum) }, "请输入正确的手机号码"),
                    Pair({ authCode.isEmpty() }, "验证码不能为空"),
                    Pair({ pwd.isEmpty() }, "密码不能为空"),
                    Pair({ confirmPwd.isEmpty() }, "确认密码不能为空"),
                    Pair({ pwd != confirmPwd }, "两次密码不一致"),
                    Pair({ (pwd.length) < 8 }, "密码长度小于8"),
                    Pair({ !pwd.matches(getString(R.string.pwd_format_string).toRegex()) }, "密码不符合格式")
            ).forEach {
                if (it.first()) {
                    toast(it.second)
                    return@setOnClickListener
                }
            }
            // On success the account history and login info (server id and token) are stored
            // before moving to the main screen.
            UserService.register(phoneNum, pwd, authCode).subscribe(HttpObserver.with {
                LocalSetCache.setAccountHistory(phoneNum)
                MyUser.saveLoginInfo(phoneNum, pwd, it.id.toString(), it.token)
                MainActivity.start(this@RegisterActivity)
                this@RegisterActivity.finish()
            })
        }
    }

    override fun onDestroy() {
        // Disposed before super so countdown ticks no longer touch this screen's views.
        authTimeDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * 选中密码显示明文
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Any listener call that is not from registerEditPwdBtn is applied to the confirm field.
        if (buttonView == registerEditPwdBtn) {
            setPwdHideTrans(vPwd.vContent, isChecked)
        } else {
            setPwdHideTrans(vPwdAgain.vContent, isChecked)
        }
    }

    private fun setPwdHideTrans(pwdEdit: EditText, isChecked: Boolean) {
        if (isChecked) {
            //选中显示密码
            pwdEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            //隐藏密码
            pwdEdit.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Changing the transformation method can move the cursor, so it is put back at the end.
        // Empty text is skipped.
        val pwd = pwdEdit.text.toString()
        if (!TextUtils.isEmpty(pwd)) {
            //设置光标移动到末尾
            pwdEdit.setSelection(pwd.length)
        }
    }
}
