package com.norvanor.wallet

// Observes on the Android main thread and subscribes on the io scheduler.
object SearchErrorHandlers : (b.b.aa<Any?>) -> b.b.aa<Any?> {

    /**
     * Same chain as ResendErrorHandlers; the element type stays Any?.
     */
    override fun invoke(single: b.b.aa<Any?>): b.b.aa<Any?> {
        return single.a(b.b.a.b.a_2.a()).b(b.b.k.a_2.b())
    }

}
