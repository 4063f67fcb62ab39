/*
 * Creates a subscriber that ignores items and completion and only logs errors, labelled with the
 * caller's tag.
 */
@file:JvmName("LoggingSubscribers")

package com.norvanor.async2

import com.norvanor.log.Logger

fun <T : Any> createLoggingSubscriber(tag: String): DefaultSubscriber<T> {
    return object : DefaultSubscriber<T>() {
        override fun onNext(t: T) = Unit

        override fun onComplete() = Unit

        override fun onError(error: Throwable) {
            Logger.error(error, "Error on $tag")
        }
    }
}
