package com.norvanor.wallet.phone

import b.b.aa
import b.b.ae
import b.b.af

// Wraps a Kotlin function as the stream library's single-method interface.
class SingleTransformerAdapter(private val function: (upstream: aa) -> ae) : af {

    /**
     * Returns the wrapped function's result unchanged.
     */
    override fun a(upstream: aa): ae {
        return function(upstream)
    }
}
