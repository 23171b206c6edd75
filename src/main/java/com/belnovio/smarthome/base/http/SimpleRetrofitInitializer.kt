/*
 * Supplies the default proxy, with its base URL resolved by ServerSetting.httpBaseUrl from the
 * literal address.
 */
package com.belnovio.smarthome.base.http

import com.belnovio.smarthome.base.ServerSetting

internal object SimpleRetrofitInitializer : () -> MySimpleRetrofitProxy {
    override fun invoke(): MySimpleRetrofitProxy = MySimpleRetrofitProxy(ServerSetting.httpBaseUrl("https://auth.example/api/"))
}
