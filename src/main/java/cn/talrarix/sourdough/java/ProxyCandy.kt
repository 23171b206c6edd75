/*
 * Builds a dynamic proxy over the interfaces of the receiver's class, routing each call to func
 * run on the receiver.
 */
package cn.talrarix.sourdough.java

import java.lang.reflect.Method
import java.lang.reflect.Proxy

fun <T : Any> T.newProxy(func: T.(method: Method, args: Array<out Any>?
) -> Any?): T {
    val proxyHandler = ProxyHandler(this, func)
    return Proxy.newProxyInstance(proxyHandler::class.java.classLoader, this::class.java.interfaces, proxyHandler) as T
}
