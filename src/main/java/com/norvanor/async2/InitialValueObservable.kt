package com.norvanor.async2

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * An [Observable] that prepends an emission to a subscriber even in
 * the face of not knowing how long the subscription preparation may take.
 */
abstract class InitialValueObservable<T : Any> : Observable<T>() {
    override fun subscribeActual(observer: Observer<in T>) {
        // Listening starts before the initial value is sent, so no change is missed, but one may
        // arrive first.
        prepareSubscription(observer)
        observer.onNext(getInitialValue())
    }

    protected abstract fun prepareSubscription(observer: Observer<in T>)

    protected abstract fun getInitialValue(): T
}
