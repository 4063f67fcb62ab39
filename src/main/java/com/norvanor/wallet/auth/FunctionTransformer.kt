package com.norvanor.wallet.auth

import b.b.aa
import b.b.ae
import b.b.af

/**
 * Adapts a function to af. The cast throws at runtime if the function's result is not an ae.
 */
internal class FunctionTransformer(private val function: (aa<Any?>) -> Any) : af<Any?, Any?> {

    override fun a(subject: aa<Any?>): ae<Any?> {
        return function(subject) as ae<Any?>
    }
}
