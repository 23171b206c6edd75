/*
 * Open base for MusicCmdBean and MusicStateBean holding read-only device id and type.
 */
package com.belnovio.smarthome.bean.music

open class MusicDeviceBean(val dev_id: String, val dev_type: String)
