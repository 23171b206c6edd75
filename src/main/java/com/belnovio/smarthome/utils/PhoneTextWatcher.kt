/*
 * Re-spaces the phone number after every edit and puts the cursor back after the same digit. Any
 * spaces, including typed ones, are dropped and then put back before the 4th and 8th digits, so 11
 * digits come out as groups of 3, 4 and 4.
 */
package com.belnovio.smarthome.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 手机号输入格式化为 "138 0000 0000"（13个字符）
 */
class PhoneTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        val digits = text.replace(" ", "")
        val formatted = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) formatted.append(' ')
            formatted.append(c)
        }
        // Text that is already formatted is left alone, so cursor moves and correct input cause no
        // rewrite.
        if (formatted.toString() == text) return
        // Keeps the cursor after the same number of digits it followed before the spaces moved.
        val digitsBeforeCursor = text.substring(0, editText.selectionEnd.coerceIn(0, text.length)).count { it != ' ' }
        var cursor = 0
        var counted = 0
        // For example, typing 5 after 138 gives 1385, with 4 digits before the cursor; the walk
        // over "138 5" stops at index 5, just after the 5.
        while (cursor < formatted.length && counted < digitsBeforeCursor) {
            if (formatted[cursor] != ' ') counted++
            cursor++
        }
        // Removed during the rewrite so that the replace does not run afterTextChanged again.
        editText.removeTextChangedListener(this)
        s.replace(0, s.length, formatted)
        editText.setSelection(cursor.coerceAtMost(editText.text.length))
        editText.addTextChangedListener(this)
    }
}
