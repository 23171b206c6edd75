/*
 * Wraps a KAdapter as a tab provider so its views become SmartTabLayout tabs.
 */
package cn.talrarix.sourdough.adapter

import org.norvezo.kdroid.kadapter.KAdapter

fun <D> KAdapter<D>.tabProvider() = YaTabProvider(this)
