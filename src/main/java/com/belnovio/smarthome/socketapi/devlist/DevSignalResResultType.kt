/*
 * Captures DevSignalResResult as a Type for DevSignalResSubscriber to parse pushed signal results.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.DevSignalResResult

class DevSignalResResultType : TypeToken<DevSignalResResult>()
