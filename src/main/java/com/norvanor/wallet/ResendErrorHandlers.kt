package com.norvanor.wallet

// Observes on the Android main thread and subscribes on the io scheduler.
object ResendErrorHandlers : (b.b.b_2) -> b.b.b_2 {

    /**
     * Same two-step chain as SearchErrorHandlers, applied to b.b.b_2 instead of b.b.aa.
     */
    override fun invoke(observable: b.b.b_2): b.b.b_2 {
        return observable.a(b.b.a.b.a_2.a()).b(b.b.k.a_2.b())
    }

}
