package com.norvanor.timeline

import com.norvanor.assetssharing.challengeThenGetToken
import io.reactivex.functions.Function

object ErrorFallbackMapper : Function<Throwable, Any> {
    /**
     * Ignores the throwable, so every error maps to the same challenge-then-token call.
     */
    override fun apply(throwable: Throwable): Any {
        return challengeThenGetToken(
            "BBIDAuthN_1",
            "urn:bbid:v1:your-app-id"
        )
    }
}
