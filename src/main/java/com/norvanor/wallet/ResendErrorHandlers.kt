package com.norvanor.wallet

// Observes on the Android main thread and subscribes on the io scheduler.
object ResendErrorHandlers : (io.reactivex.Completable) -> io.reactivex.Completable {

    /**
     * Same two-step chain as SearchErrorHandlers, applied to b.b.b_2 instead of b.b.aa.
     */
    override fun invoke(observable: io.reactivex.Completable): io.reactivex.Completable {
        return observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

}
