/*
 * Base for disposable observers that receive Observable items and also Completable completion.
 */
package com.norvanor.async2

import io.reactivex.CompletableObserver
import io.reactivex.observers.DisposableObserver

abstract class DefaultSubscriber<T> : DisposableObserver<T>(), CompletableObserver
