package com.norvanor.wallet.phone

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

// Wraps a Kotlin function as the stream library's single-method interface.
class SingleTransformerAdapter(private val function: (upstream: Single<Any?>) -> SingleSource<Any?>) : SingleTransformer<Any?, Any?> {

    /**
     * Returns the wrapped function's result unchanged.
     */
    override fun apply(upstream: Single<Any?>): SingleSource<Any?> {
        return function(upstream)
    }
}
