/*
 * A detected device whose equality and hash depend only on mac, so hash sets and equality checks
 * treat two detections with the same mac as one device.
 */
package com.belnovio.smarthome.bean.device

/**
 * 探测到的设备
 */
data class NewMacResult(
        val mac: String,
        val descrip: String,
        val type: String,
        val pic: String,
        val wuli_name: String
) {
        override fun equals(other: Any?): Boolean {
                return if (other is NewMacResult) {
                        mac == other.mac
                } else {
                        super.equals(other)
                }
        }

        override fun hashCode(): Int {
                return mac.hashCode()
        }
}
