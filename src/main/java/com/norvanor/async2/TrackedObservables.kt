/*
 * Builds Rx streams from a service-layer connection's messages, from tracked getter functions and
 * from ObservableList state. fromBroker registers one forwarder per subscription on both the
 * connection and a shared listener set, and removes it from both on cancellation. The tracked
 * variants all go through fromTracked, which wraps the getter in a TrackedCallable and passes it,
 * with the shared observers set, to DeferredSource. fromList and fromTrackedWithExistence only
 * filter and map that stream.
 */
package com.norvanor.async2

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Observable
import io.reactivex.functions.Cancellable
import io.reactivex.functions.Predicate
import com.norvanor.async.ObservableList
import com.norvanor.async.Observer
import com.norvanor.messages2.MessageEvent
import com.norvanor.nativeservice.ConsumerListener
import com.norvanor.nativeservice.ServiceLayerMessage
import com.norvanor.nativeservice.ServiceLayerConnection
import com.norvanor.util.TriState

object TrackedObservables {
    private val observers = mutableSetOf<Observer>()
    /**
     * Holds the forwarders of broker streams that are currently subscribed: added on subscribe,
     * removed on cancel.
     */
    private val brokerListeners = mutableSetOf<ConsumerListener>()

    @JvmStatic
    fun getBrokerListeners(): MutableSet<ConsumerListener> {
        return brokerListeners
    }

    @JvmStatic
    fun fromBroker(broker: ServiceLayerConnection): Flowable<MessageEvent> {
        // BUFFER keeps every message until downstream requests it, so a slow consumer grows the
        // queue instead of losing messages.
        return Flowable.create(FlowableOnSubscribe<MessageEvent> { emitter ->
            val forwarder = BrokerEventForwarder(emitter)
            broker.addConsumer(forwarder)
            getBrokerListeners().add(forwarder)

            // When the observer is no longer observing, remove
            // the consumer.
            emitter.setCancellable(Cancellable {
                broker.removeConsumer(forwarder)
                getBrokerListeners().remove(forwarder)
            })
        }, BackpressureStrategy.BUFFER)
    }

    @JvmStatic
    fun <T> fromTracked(trackedGetter: () -> T): Observable<T> {
        return Observable.create(DeferredSource(TrackedCallable(trackedGetter), observers))
    }

    @JvmStatic
    fun <T> fromList(list: ObservableList<T>): Observable<List<T>> {
        // Only the pending flag is tracked; list.get() is read each time a not-pending value
        // passes the filter.
        return fromTracked {
            list.isPending()
        }.filter(FalsePredicate)
            .map {
                list.get()
            }
    }

    @JvmStatic
    fun <T> fromTrackedWithExistence(trackedGetter: () -> T, existenceProvider: (T) -> TriState): Observable<T> {
        return fromTracked {
            trackedGetter()
        }.filter {
            existenceProvider(it) == TriState.YES
        }
    }

    private object FalsePredicate : Predicate<Boolean> {
        /**
         * Lets a value through only when the list is not pending.
         */
        override fun test(isPending: Boolean): Boolean = isPending.not()
    }

    class BrokerEventForwarder(private val emitter: FlowableEmitter<MessageEvent>) : ConsumerListener {
        override fun onMessage(message: ServiceLayerMessage?) {
            // Null messages are dropped without emitting.
            message?.let {
                emitter.onNext(MessageEvent.IncomingMessage(it))
            }
        }

        override fun onClosed() {
            // Closing is signalled as an EmptyEvent item rather than completion, so the stream
            // stays open after the connection closes.
            emitter.onNext(MessageEvent.EmptyEvent)
        }
    }
}
