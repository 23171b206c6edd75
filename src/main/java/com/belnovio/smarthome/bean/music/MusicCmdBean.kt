/*
 * Adds a MusicBean payload, dev_cmd, to the base device id and type.
 */
package com.belnovio.smarthome.bean.music

class MusicCmdBean(dev_id: String, dev_type: String, val dev_cmd: MusicBean) : MusicDeviceBean(dev_id, dev_type)
