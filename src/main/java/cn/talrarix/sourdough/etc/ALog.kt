/*
 * Wraps the Orhanobut Logger in a singleton whose methods pass straight through to the matching
 * Logger calls and can be called statically from Java. initialize sets the tag, the level and the
 * stack offset that later calls rely on.
 */
package cn.talrarix.sourdough.etc

import com.orhanobut.logger.LogLevel
import com.orhanobut.logger.Logger

object ALog {

  fun initialize(debug: Boolean) {
    Logger
        .init("@")
        .logLevel(if (debug) LogLevel.FULL else LogLevel.NONE)
        .methodOffset(1)
  }

  @JvmStatic
  fun d(obj: Any?) {
    Logger.d(obj)
  }

  @JvmStatic
  fun d(message: String, vararg args: Any?) {
    Logger.d(message, *args)
  }

  @JvmStatic
  fun v(message: String, vararg args: Any?) {
    Logger.v(message, *args)
  }

  @JvmStatic
  fun i(message: String, vararg args: Any?) {
    Logger.i(message, *args)
  }

  @JvmStatic
  fun w(message: String, vararg args: Any?) {
    Logger.w(message, *args)
  }

  @JvmStatic
  fun e(message: String, vararg args: Any?) {
    Logger.e(message, *args)
  }

  @JvmStatic
  fun wtf(message: String, vararg args: Any?) {
    Logger.wtf(message, *args)
  }

  @JvmStatic
  fun json(json: String) {
    Logger.json(json)
  }

  @JvmStatic
  fun xml(xml: String) {
    Logger.xml(xml)
  }

  @JvmStatic
  fun replacePercent(message: String): String = message.replace("%", "%%")

}
