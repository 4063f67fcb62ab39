/*
 * Builds a Maybe source that emits the last list element matching a predicate, or else completes
 * empty.
 */
package com.norvanor.text

import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

class Observables {

    class LastMatchingOnSubscribe<T>(private val list: List<T>, private val predicate: (T?) -> Boolean) : MaybeOnSubscribe<T> {
        override fun subscribe(emitter: MaybeEmitter<T>) {
            var result: T? = list.lastOrNull { predicate(it) }

            // A matching element that is null also completes empty.
            if(result != null) emitter.onSuccess(result) else emitter.onComplete()

        }
    }
}
