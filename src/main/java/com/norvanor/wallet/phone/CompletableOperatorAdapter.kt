package com.norvanor.wallet.phone

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer

// Wraps a Kotlin function as the stream library's single-method interface.
class CompletableOperatorAdapter(private val function: (upstream: Completable) -> CompletableSource) : CompletableTransformer {

    /**
     * Returns the wrapped function's result unchanged.
     */
    override fun apply(upstream: Completable): CompletableSource {
        return function(upstream)
    }
}
