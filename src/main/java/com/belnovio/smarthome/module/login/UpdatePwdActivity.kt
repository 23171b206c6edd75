/*
 * Runs a change-password screen with three password fields, each paired with a toggle that
 * switches between masked and plain display, and an update button that validates the input and
 * sends it to UserService. The click handler first checks that both new entries match. It then
 * walks an ordered list of checks and stops at the first failure with a toast. On a successful
 * reply the new password and the returned credentials are saved in MyUser and the screen closes.
 */
package com.belnovio.smarthome.module.login

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ToggleButton

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.user.MotifiyPwdResult
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.UserService

import cn.talrarix.sourdough.http.HttpObserver

import org.norvezo.kdroid.kandy.etc.toast

class UpdatePwdActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

  companion object {
    /**
     * Opens this screen from any Context through the start extension on the class.
     */
    fun start(context: Context) {
      UpdatePwdActivity::class.start(context)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_update_pwd)
    // This activity is the single listener for all three toggles, and onCheckedChanged tells them
    // apart by comparing the button instance.
    findViewById<ToggleButton>(R.id.vOldPwdBtn).setOnCheckedChangeListener(this)
    findViewById<ToggleButton>(R.id.vNewPwdBtn).setOnCheckedChangeListener(this)
    findViewById<ToggleButton>(R.id.vNewPwdAgainBtn).setOnCheckedChangeListener(this)
    findViewById<Button>(R.id.vUpdate).setOnClickListener {
      val oldPwd = findViewById<LoginInputLayout>(R.id.vOldPwd).findViewById<EditText>(R.id.vContent).text.toString()
      val newPwd = findViewById<LoginInputLayout>(R.id.vNewPwd).findViewById<EditText>(R.id.vContent).text.toString()
      val newPwdAgain = findViewById<LoginInputLayout>(R.id.vNewPwdAgain).findViewById<EditText>(R.id.vContent).text.toString()
      // This test runs before the list below, so an empty new password with a non-empty repeat is
      // reported as a mismatch, not as empty.
      if (newPwd != newPwdAgain) {
        toast(resources.getString(R.string.update_pwd_auth_text))
        return@setOnClickListener
      }
      // checks run lazily in order; the first failing one is shown
      val checks = listOf(
          { oldPwd.isEmpty() } to "旧密码不能为空",
          { newPwd.isEmpty() } to "新密码不能为空",
          { newPwdAgain.isEmpty() } to "再次输入新密码不能为空",
          { newPwd != newPwdAgain } to "两次新密码不一致",
          { newPwd.length < 8 } to "新密码长度小于8",
          { !Regex(getString(R.string.pwd_format_string)).matches(newPwd) } to "新密码不符合格式"
      )
      // For example, a 5-character new password that is not empty and matches its repeat stops at
      // the length check, so the format regex is never evaluated.
      for (check in checks) {
        if (check.first()) {
          toast(check.second)
          return@setOnClickListener
        }
      }
      // The request uses the account stored in MyUser, and nothing is saved unless the observer's
      // success callback fires.
      UserService.updatePassword(oldPwd, newPwd, MyUser.account)
          .subscribe(HttpObserver.with { result: MotifiyPwdResult ->
            toast("修改密码成功")
            // Stores the new password together with the userId and token from the reply, so the
            // saved login data matches the changed account.
            MyUser.saveLoginInfo(MyUser.account, newPwd, result.userId, result.token)
            finish()
          })
    }
  }

  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    // Any button that is neither the old nor the new toggle falls to the last branch, which
    // targets the repeat field.
    if (findViewById<ToggleButton>(R.id.vOldPwdBtn) == buttonView) {
      setPwdHideTrans(findViewById<LoginInputLayout>(R.id.vOldPwd).findViewById(R.id.vContent), isChecked)
    } else if (findViewById<ToggleButton>(R.id.vNewPwdBtn) == buttonView) {
      setPwdHideTrans(findViewById<LoginInputLayout>(R.id.vNewPwd).findViewById(R.id.vContent), isChecked)
    } else {
      setPwdHideTrans(findViewById<LoginInputLayout>(R.id.vNewPwdAgain).findViewById(R.id.vContent), isChecked)
    }
  }

  /**
   * A checked toggle shows the text plainly and an unchecked one masks it.
   */
  private fun setPwdHideTrans(pwdEdit: EditText, isChecked: Boolean) {
    var method: TransformationMethod
    if (isChecked) {
      method = HideReturnsTransformationMethod.getInstance()
    } else {
      method = PasswordTransformationMethod.getInstance()
    }
    pwdEdit.transformationMethod = method
    val pwdStr = pwdEdit.text.toString()
    // Moves the cursor after the last character once the display method changes, and is skipped
    // for an empty field.
    if (!TextUtils.isEmpty(pwdStr))
      pwdEdit.setSelection(pwdStr.length)
  }
}
