/*
 * Drives a wallet authorization flow as a chain of stages published through LiveData. The
 * constructor bundle supplies the redirect URL and two flags. Starting from the current state
 * value, authorize runs three steps in order: it checks the web view for the authorize cookie,
 * fetches a token when phone collection applies, and then builds a redirect that may carry an
 * authorization code. A step that has to stop early throws WalletStateException with the stage to
 * show. The subscriber turns that stage, any other failure, or the final result into the new
 * state.
 */
package com.norvanor.wallet.auth

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import io.reactivex.Single
import com.norvanor.wallet.singleTransformer
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.appendQueryParams
import com.norvanor.wallet.exception.LoggableException
import com.norvanor.wallet.exception.MissingWATException
import com.norvanor.wallet.exception.UnKnownException

class WalletHomeViewModel(bundle: Bundle) : ViewModel() {

    val redirectUrl by lazy { bundle.getString("REDIRECT_URL") }

    val authCodeRequired by lazy { bundle.getBoolean("AUTH_CODE_REQUIRED", false) }

    /**
     * True only when an auth code is required; the bundle flag defaults to true, so a missing key
     * still collects the number whenever codes are required.
     */
    val shouldCollectPhoneNumber by lazy {
        authCodeRequired && bundle.getBoolean("SHOULD_COLLECT_PHONE_NUMBER", true)
    }

    val state = MutableLiveData<Stage>()

    private val walletManager = WalletManager.getManager()

    init {
        state.setValue(IdleState())
    }

    /**
     * Advances the authorization from the current state.
     *
     * This exposes errors by providing them via the exposed state.
     */
    fun authorize(userHash: String? = null) {
        // Starting from the current stage lets steps already passed be skipped; init sets a value,
        // so the assertion holds at first.
        Single.just(state.value!!)
                .compose { upstream: Single<Stage> ->
                    upstream.map {
                        if (it.compareStage(TokenReadyState()) < 0) {
                            // the web view has to hold the WAT cookie for the authorize endpoint
                            val server = Uri.parse(WalletManager.getConfig().appVersion)
                                    .buildUpon().path("/oauth/authorize").build().toString()
                            // A null or empty cookie throws here, which ends the chain before any
                            // network call is made.
                            val wat = CookieManager.getInstance().getCookie(server)
                            if (wat.isNullOrEmpty())
                                throw MissingWATException()

                            TokenReadyState()
                        } else
                            it
                    }
                }
                .compose { upstream: Single<Stage> ->
                    upstream.flatMap { stage: Stage ->
                        if (stage.compareStage(ContinueState()) >= 0) Single.just(stage)
                        else if (!shouldCollectPhoneNumber) Single.just(ContinueState())
                        else
                            WalletManager.getBbidToken2()
                                    .compose(singleTransformer())
                                    .map {
                                        // An empty token means a code is still needed, so the flow
                                        // jumps straight to CodeRequiredState instead of
                                        // continuing.
                                        if (it.isEmpty())
                                            throw WalletStateException(CodeRequiredState())
                                        else {
                                            ContinueState()
                                        }
                                    }
                    }
                }
                .compose { upstream: Single<Stage> ->
                    upstream.flatMap { _: Stage ->
                        if (!authCodeRequired) {
                            // The incoming stage is ignored from this step on; when no code is
                            // required, the bundle URL is used unchanged.
                            Single.just(RedirectState(redirectUrl))
                        } else if (userHash.isNullOrEmpty()) {
                            // With no hash supplied, the manager is asked for a code; for example,
                            // a returned code abc is passed as the code query parameter on the
                            // redirect URL.
                            walletManager.authorize2(false)
                                    .compose(singleTransformer())
                                    .map {
                                        // A required grant ends the flow at AppPropertyState, and
                                        // appProperties must then be non-null.
                                        if (it.grantRequired)
                                            throw WalletStateException(AppPropertyState(it.appProperties!!))

                                        RedirectState(url = redirectUrl.appendQueryParams("code" to it.code!!))
                                    }
                        } else {
                            // A hash supplied by the caller is used directly as the code, so the
                            // manager call is skipped.
                            Single.just(RedirectState(redirectUrl.appendQueryParams("code" to userHash!!)))
                        }
                    }
                }
                .subscribe { result, error ->
                    if (error == null)
                        state.setValue(result)
                    else if (error is WalletStateException) {
                        // Early exits become the stage they carry; other loggable errors and
                        // unknown throwables become an ErrorState.
                        state.setValue(error.walletState)
                    } else if (error is LoggableException) {
                        state.setValue(ErrorState("An error Occurred", error))
                    } else {
                        state.setValue(ErrorState("Unknown error", UnKnownException(error)))
                    }
                }
    }

    /**
     * This sets the stage directly, and a later authorize call resumes from whatever stage is set.
     */
    fun setState(state: Stage) = this.state.setValue(state)
}
