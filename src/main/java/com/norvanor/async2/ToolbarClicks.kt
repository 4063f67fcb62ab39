/*
 * Bridges a ButtonToolbar's positive-button clicks into an ObservableEmitter: subscribing installs
 * a listener that emits one ClickEvent per click, and cancelling swaps in a listener that does
 * nothing. Both steps check that they run on the main thread.
 */
package com.norvanor.async2

import android.view.View
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.MainThreadDisposable
import io.reactivex.functions.Cancellable
import com.norvanor.bali.ui.toolbar.ButtonToolbar

class ToolbarClicks {
    class PositiveButtonClicks(private val toolbar: ButtonToolbar) : ObservableOnSubscribe<ClickEvent> {
        override fun subscribe(emitter: ObservableEmitter<ClickEvent>) {
            // verifyMainThread throws off the main thread, and Observable.create delivers that
            // exception to the subscriber as an error.
            MainThreadDisposable.verifyMainThread()
            toolbar.setPositiveButtonOnClickListener(PositiveButtonListener(emitter))

            // When the observer is no longer observing, remove
            // the click listener.
            emitter.setCancellable(object : Cancellable {
                override fun cancel() {
                    MainThreadDisposable.verifyMainThread()
                    // A no-op listener replaces the emitting one, so clicks after cancellation
                    // reach no emitter; a newer subscription's listener would be replaced here
                    // too.
                    toolbar.setPositiveButtonOnClickListener(NoOpClickListener)
                }
            })
        }

        private class PositiveButtonListener(private val emitter: ObservableEmitter<ClickEvent>) : View.OnClickListener {
            override fun onClick(view: View) = emitter.onNext(ClickEvent(view))
        }

        private object NoOpClickListener : View.OnClickListener {
            override fun onClick(v: View?) = Unit
        }
    }
}
