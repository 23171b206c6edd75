/*
 * Holds one code string; as a plain class, equality is by reference.
 */
package com.belnovio.smarthome.bean.infrared

class InfraredStudyResult(val code: String)
