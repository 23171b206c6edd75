/*
 * Parses a socket reply string with Json.parse using DeviceDiagnosisParserType's DiagnoseInfo
 * Type, returned as Any.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DeviceDiagnosisParser :(String)-> Any? {
    override fun invoke(data: String): Any? {
        val type = DeviceDiagnosisParserType().type
        return Json.parse<Any>(data, type)
    }

}
