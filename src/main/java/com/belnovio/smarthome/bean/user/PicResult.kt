/*
 * Holds a single picture string in pic, with no serialization annotations.
 */
package com.belnovio.smarthome.bean.user

data class PicResult(
    val pic: String
)
