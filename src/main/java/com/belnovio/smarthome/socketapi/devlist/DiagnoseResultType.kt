/*
 * Captures DiagnoseInfo as a Gson Type for DiagnoseResultSubscriber's parsing.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseInfo

class DiagnoseResultType :TypeToken<DiagnoseInfo>()
