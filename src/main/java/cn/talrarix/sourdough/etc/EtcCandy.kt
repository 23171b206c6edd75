/*
 * Formats prices with two decimals, then strips trailing zeros and a bare dot, so 1250 cents gives
 * "12.5" and 100 gives "1". asErrorResult returns its receiver when the block throws an Exception.
 */
package cn.talrarix.sourdough.etc

import java.util.Locale

/**
 * 人民币单位:元，小数点2位
 */
fun Double.toPrice(): String = String.format(Locale.CHINA, "%.2f", this).replace("\\.?0*$".toPattern().toRegex(), "")

/**
 * 分转人民币单位
 */
fun Int.toPrice(): String = (this.toDouble() / 100).toPrice()

/**
 * 返回一个错误值默认值
 */
fun <T> T.asErrorResult(func: () -> T) : T {
  return try {
    func()
  } catch (e: Exception) {
    this
  }
}
