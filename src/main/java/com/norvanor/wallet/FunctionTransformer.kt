package com.norvanor.wallet

/**
 * Wraps a function so it can serve as a SingleTransformer. The upstream is handed to transform unchanged.
 */
class FunctionTransformer(private val transform: (io.reactivex.Single<Any?>) -> io.reactivex.SingleSource<Any?>) : io.reactivex.SingleTransformer<Any?, Any?> {
    override fun apply(upstream: io.reactivex.Single<Any?>): io.reactivex.SingleSource<Any?> {
        return transform(upstream)
    }
}
