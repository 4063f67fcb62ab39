/*
 * Emits a SearchView's query text to a subscriber: InitialValueObservable first runs
 * prepareSubscription, then pushes the current query, and later edits arrive through a query-text
 * listener. Subscribing off the main thread signals an IllegalStateException instead of attaching
 * a listener. The listener also serves as the subscription's Disposable, and disposing it detaches
 * it from the SearchView.
 */
package com.norvanor.async2

import android.os.Looper
import android.support.v7.widget.SearchView
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

/**
 * An [io.reactivex.Observable] that emits the current query text when subscribed to and also
 * emits any query text changes to its subscribers.
 */
class SearchQueryObservable(private val searchView: SearchView) : InitialValueObservable<CharSequence>() {
    override fun getInitialValue(): CharSequence {
        return searchView.query
    }

    override fun prepareSubscription(observer: Observer<in CharSequence>) {
        val onMainThread = if (Looper.myLooper() != Looper.getMainLooper()) {
            // onSubscribe must come before onError, so an empty Disposable is handed over first.
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread but was ${Thread.currentThread().name}"))
            false
        } else true
        if (onMainThread) {
            val listener = QueryTextDisposable(searchView, observer)
            observer.onSubscribe(listener)
            // The SearchView holds a single query listener, so a later subscription replaces an
            // earlier one's listener.
            searchView.setOnQueryTextListener(listener)
        }
    }

    private class QueryTextDisposable(
        private val searchView: SearchView,
        private val observer: Observer<in CharSequence>
    ) : MainThreadDisposable(), SearchView.OnQueryTextListener {

        /**
         * MainThreadDisposable runs this on the main thread, so the listener is cleared where the
         * view may be touched.
         */
        override fun onDispose() {
            searchView.setOnQueryTextListener(null)
        }

        /**
         * Submissions are left unhandled; returning false keeps the SearchView's default submit
         * behaviour.
         */
        override fun onQueryTextSubmit(s: String?): Boolean {
            return false
        }

        /**
         * After disposal nothing is emitted and false reports the change as unhandled.
         */
        override fun onQueryTextChange(newText: String): Boolean {
            if (!isDisposed) {
                observer.onNext(newText)
                return true
            } else {
                return false
            }
        }

    }
}
