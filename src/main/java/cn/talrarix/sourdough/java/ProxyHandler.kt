/*
 * An InvocationHandler that ignores the proxy object and passes each called method and its
 * arguments to func, with t as receiver.
 */
package cn.talrarix.sourdough.java

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class ProxyHandler<T : Any>(val t: T, val func: T.(method: Method, args: Array<out Any>?
) -> Any?) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any?
            = func.invoke(t, method, args)
}
