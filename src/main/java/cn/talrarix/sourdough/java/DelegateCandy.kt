/*
 * Adds to Delegates a write-once property delegate: it must be set before the first read, which
 * otherwise throws IllegalStateException.
 */
package cn.talrarix.sourdough.java

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T : Any> Delegates.lazySingleton(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {

    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: error("${property.name} not initialized")
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // A second assignment throws IllegalStateException, even when the value is the same.
        if (this.value != null)
            error("${property.name} already initialized")
        this.value = value
    }
}
