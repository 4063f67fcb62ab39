/*
 * Groups small reactive adapters around an Alaskaki instance: a Provider that builds a new token
 * Single on each get, a static helper that turns a model's repository connection into a Flowable
 * of MessageEvent, and a mapper that reduces an incoming message event to its message.
 */
package com.norvanor.injection

import com.norvanor.Alaskaki
import com.norvanor.assetssharing.getToken
import com.norvanor.assetssharing.token.IdsToken
import com.norvanor.async2.TrackedObservables
import com.norvanor.messages2.MessageEvent
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.http.DefaultHttpClient
import com.norvanor.chat.core.StorageConfig
import com.norvanor.timeline.ErrorFallbackMapper
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function
import javax.inject.Provider

class TokenSource(@JvmField val alaska: Alaskaki) {
    /**
     * Public mutable field with a DefaultHttpClient default, so Java or Kotlin callers can assign
     * another StorageConfig after construction.
     */
    @JvmField
    var httpClient: StorageConfig = DefaultHttpClient()

    internal class TokenProvider(private val tokenSource: TokenSource) : Provider<Single<IdsToken>> {

        // Every call builds a fresh token Single for the fixed id pair. Errors are handed to
        // ErrorFallbackMapper through onErrorResumeNext.
        override fun get(): Single<IdsToken> {
            return getToken("BBIDAuthN_1", "urn:bbid:v1:bbmchannels-alaska").onErrorResumeNext(ErrorFallbackMapper)
        }
    }

    companion object {

        /**
         * Static for Java callers; the Flowable comes straight from TrackedObservables.fromBroker,
         * with no operators added.
         */
        @JvmStatic
        fun fetchToken(dataStoreModel: BbmdsModel): Flowable<MessageEvent> {
            return TrackedObservables.fromBroker(dataStoreModel.repository.connection)
        }
    }

    internal class IncomingMessageMapper(private val tokenSource: TokenSource) : Function<MessageEvent.IncomingMessage, Any> {
        /**
         * Drops the event wrapper and returns only its message, typed as Any.
         */
        override fun apply(event: MessageEvent.IncomingMessage): Any {
            return event.message
        }
    }
}
