/*
 * Same shape as MusicCmdBean: device id and type plus a MusicBean payload.
 */
package com.belnovio.smarthome.bean.music

class MusicStateBean(dev_id: String, dev_type: String, val dev_cmd: MusicBean) : MusicDeviceBean(dev_id, dev_type)
