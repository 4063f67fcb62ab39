/*
 * Adapts a Kotlin function to Callable, invoking it again on every call().
 */
package com.norvanor.async2

import java.util.concurrent.Callable

internal class TrackedCallable<T>(private val getter: () -> T) : Callable<T> {
    override fun call(): T = getter()
}
