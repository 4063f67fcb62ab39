package com.norvanor.wallet

// Observes on the Android main thread and subscribes on the io scheduler.
object SearchErrorHandlers : (io.reactivex.Single<Any?>) -> io.reactivex.Single<Any?> {

    /**
     * Same chain as ResendErrorHandlers; the element type stays Any?.
     */
    override fun invoke(single: io.reactivex.Single<Any?>): io.reactivex.Single<Any?> {
        return single.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

}
