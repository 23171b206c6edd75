/*
 * Captures DiagnoseInfo as a Gson Type for DeviceDiagnosisParser.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseInfo

class DeviceDiagnosisParserType : TypeToken<DiagnoseInfo>()
