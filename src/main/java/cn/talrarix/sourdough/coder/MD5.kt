/*
 * Returns the MD5 digest of text as a string via EncryptUtils.
 */
package cn.talrarix.sourdough.coder

import com.blankj.utilcode.utils.EncryptUtils

object MD5 {
	fun encrypt(text: String): String = EncryptUtils.encryptMD5ToString(text)
}
