package com.norvanor.wallet.auth

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Adapts a function to SingleTransformer. The cast throws at runtime if the function's result is not a SingleSource.
 */
internal class FunctionTransformer(private val function: (Single<Any?>) -> Any) : SingleTransformer<Any?, Any?> {

    override fun apply(subject: Single<Any?>): SingleSource<Any?> {
        return function(subject) as SingleSource<Any?>
    }
}
