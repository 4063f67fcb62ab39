/*
 * Provides IdsTokens for one token type and appliesTo pair, and lets overlapping renewals share
 * one request. getToken blocks on the stored-token lookup and turns any failure into null.
 * renewToken hands back the in-flight Single while the renewing flag is set. Otherwise it builds a
 * new one, and the flag clears once that renewal emits or fails.
 */
package com.norvanor.assetssharing.auth

import com.norvanor.assetssharing.clearAndGetToken
import com.norvanor.assetssharing.getToken
import com.norvanor.assetssharing.token.IdsToken
import com.norvanor.log.Logger
import io.reactivex.Completable
import io.reactivex.Single

internal class BbidsTokenHolder(
    private val tokenType: String,
    private val appliesTo: String
) : TokenHolder {
    @Volatile
    private var renewing = false
    override fun getToken(): IdsToken? {
        return try {
            getToken(tokenType, appliesTo).blockingGet()
        } catch (throwable: Throwable) {
            null
        }
    }

    @Volatile
    private var ongoingRenewal: Single<IdsToken> = startRenewing()
    override fun renewToken(): Single<IdsToken> {
        Logger.info("BbidsTokenHolder renewing token (hasCurrentOngoing = $renewing) for token ($tokenType, $appliesTo)")
        return if (renewing) {
            ongoingRenewal
        } else {
            startRenewing()
        }
    }

    private fun startRenewing(): Single<IdsToken> {
        Logger.info("BbidsTokenHolder Forcing Get Token For Type $tokenType $appliesTo")
        renewing = true
        // Nothing runs until the first subscription; cache() then makes every subscriber share one
        // clearAndGetToken run and replay its token or error.
        ongoingRenewal = Completable.fromAction {
            renewing = true
        }.andThen(
            clearAndGetToken(tokenType, appliesTo)
        ).flatMap { newToken ->
            Single.create<IdsToken> { emitter ->
                emitter.onSuccess(newToken)
                // Cleared after a successful emission (or on error), so a later call starts a new renewal.
                renewing = false
                Logger.debug("BbidsTokenHolder Renewing SuccessNew Token For($tokenType, $appliesTo) = $newToken")
            }
        }.doOnError {
            renewing = false
        }.cache()
        return ongoingRenewal
    }
}
