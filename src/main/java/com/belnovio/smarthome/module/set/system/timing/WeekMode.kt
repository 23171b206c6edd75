/*
 * Pairs a weekday number 1 to 7 with its selected state.
 */
package com.belnovio.smarthome.module.set.system.timing

class WeekMode(val weekNum: Int,var isCheck: Boolean)
