/*
 * String helpers that send UTF-8 text to and from HexString's hex form.
 */
package cn.talrarix.sourdough.coder

import kotlin.text.Charsets

/**
 * 转成十六进制并返回
 */
inline fun String.toHexString() = HexString.encode(toByteArray(Charsets.UTF_8))

/**
 * 作为十六进制字符串并转成明文
 */
inline fun String.asHexString(): String {
	val bs = HexString.decode(this)
	return String(bs, Charsets.UTF_8)
}
