package com.norvanor.wallet

/**
 * Wraps a function so it can serve as a b.b.af. The upstream is handed to transform unchanged.
 */
class FunctionTransformer(private val transform: (b.b.aa<Any?>) -> b.b.ae<Any?>) : b.b.af<Any?, Any?> {
    override fun a(upstream: b.b.aa<Any?>): b.b.ae<Any?> {
        return transform(upstream)
    }
}
