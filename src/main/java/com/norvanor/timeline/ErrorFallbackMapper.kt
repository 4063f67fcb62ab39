/*
 * Replaces any error with a new token request from challengeThenGetToken; the throwable is never
 * read, so every failure gets the same fallback.
 */
package com.norvanor.timeline

import com.norvanor.assetssharing.challengeThenGetToken
import com.norvanor.assetssharing.token.IdsToken
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object ErrorFallbackMapper : Function<Throwable, SingleSource<IdsToken>> {
    override fun apply(throwable: Throwable): SingleSource<IdsToken> {
        return challengeThenGetToken(
            "BBIDAuthN_1",
            "urn:bbid:v1:your-app-id"
        )
    }
}
