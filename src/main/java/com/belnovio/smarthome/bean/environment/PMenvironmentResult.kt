/*
 * Extends EnvironmentResult with one war_time string; data-class equality compares only war_time.
 */
package com.belnovio.smarthome.bean.environment

data class PMenvironmentResult(val war_time: String) : EnvironmentResult()
