/*
 * Wraps an integer login result code in an unchecked exception, so an Rx stream can fail with it.
 */
package com.belnovio.smarthome.module.camerav380.v380

class CameraException(val code : Int) : RuntimeException() {
    companion object {
        const val NULL = -1
    }


    override fun toString(): String {
        return "CameraException: { code = $code}"
    }
}
