package com.norvanor.wallet.phone

import b.b.b_2
import b.b.f_2
import b.b.g_2

// Wraps a Kotlin function as the stream library's single-method interface.
class CompletableOperatorAdapter(private val function: (upstream: b_2) -> f_2) : g_2 {

    /**
     * Returns the wrapped function's result unchanged.
     */
    override fun a(upstream: b_2): f_2 {
        return function(upstream)
    }
}
