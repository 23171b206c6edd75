/*
 * Runs the block only while Sourdough.debug is true.
 */
package cn.talrarix.sourdough.etc

import cn.talrarix.sourdough.Sourdough

fun whenDebug(func: () -> Unit) {
  if (Sourdough.debug) {
    func()
  }
}
