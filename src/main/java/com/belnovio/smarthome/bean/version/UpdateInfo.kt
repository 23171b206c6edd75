/*
 * Holds the parsed version details for one available app update.
 */
package com.belnovio.smarthome.bean.version

data class UpdateInfo(
    val ver: String,
    val code: String,
    val url: String,
    val update: String,
    val down_page_url: String
)
