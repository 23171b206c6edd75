/*
 * Gson TypeToken for NewMacResult, used when parsing add-device socket replies.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.NewMacResult

class DevListApiNewDevAddOnlyFetchType : TypeToken<NewMacResult>()
