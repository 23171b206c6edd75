/*
 * Builds a titled text field by inflating its own layout and applying the optional XML attributes
 * read from the LoginInputLayout styleable: a title drawable, a hint, a password flag and a
 * maximum length. The password flag picks the input type and a default 16-character limit. A
 * nonzero maximum length then replaces that limit. Callers can still change the input type later
 * through setInputText.
 */
package com.belnovio.smarthome.module.login

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveDrawable
import com.belnovio.smarthome.base.view.resolveHint

import kotlinx.android.synthetic.main.layout_login_input.view.*

/**
 * 带标题的输入框
 */
class LoginInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    init {
        inflateLayout(R.layout.layout_login_input)
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.LoginInputLayout)
            //标题图片设置资源
            typedArray.resolveDrawable(vTitle, 4)
            //提示文字设置
            typedArray.resolveHint(vContent, 0)
            //文本框类型设置
            if (!typedArray.getBoolean(2, false)) {
                //手机号、验证码
                vContent.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                //密码
                vContent.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // This 16-character cap only lasts if no nonzero max length attribute is given,
                // because the block below replaces the whole filter array.
                vContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
            }
            //文本框设置长度
            val maxLength = typedArray.getInteger(3, 0)
            if (maxLength != 0) {
                // This assigns a new array rather than adding to the old one, so it overrides the
                // password cap: a password field with max length 11 ends up limited to 11, not 16.
                vContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }
            // Recycled only after every index has been read, since the typed array cannot be used
            // afterwards.
            typedArray.recycle()
        }
    }

    // This overwrites whatever input type the attributes set, including the password type.
    fun setInputText(inputType: Int) {
        vContent.inputType = inputType
    }
}
