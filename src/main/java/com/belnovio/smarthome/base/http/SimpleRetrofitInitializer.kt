package com.belnovio.smarthome.base.http

/**
 * Each invoke builds a new proxy, so callers must cache it themselves.
 */
internal object SimpleRetrofitInitializer : () -> MySimpleRetrofitProxy {
    override fun invoke(): MySimpleRetrofitProxy = MySimpleRetrofitProxy("https://auth.example/api/")
}
