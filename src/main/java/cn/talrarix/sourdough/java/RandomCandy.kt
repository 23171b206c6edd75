/*
 * Picks a random element; Math.random() stays below 1, so index < size.
 */
package cn.talrarix.sourdough.java

fun <E> List<E>.getRandom() = this[(Math.random() * size).toInt()]

fun <E> Array<out E>.getRandom() = this[(Math.random() * size).toInt()]

fun <E> randomIn(vararg e: E) = e.getRandom()
