/*
 * Read-only status string paired with a device id.
 */
package com.belnovio.smarthome.bean.music

class MusicOnlineResult(val status: String, val dev_id: String)
