/*
 * Implements DanaGateway on top of the DanaKit SDK singleton. init should run before the other
 * calls, because it hands the SDK the service URL prefix. getBalance wraps DanaKit's
 * callback-based balance query in a Single. Nothing is queried until a subscriber arrives, and the
 * callback result becomes either a Balance or one of three exceptions chosen by error code.
 */
package com.norvanor.wallet

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alipay.iap.android.webapp.sdk.DanaKit
import com.alipay.iap.android.webapp.sdk.model.BalanceResult
import com.norvanor.wallet.auth.Balance

object DanaKitGateway : DanaGateway {

    /**
     * Obtained once, when the object is first used; every method shares this SDK instance.
     */
    private val danaKit: DanaKit = DanaKit.getInstance()

    override fun init(app: Application, baseUrl: String) {
        val initParameters = Bundle()
        initParameters.putString("IAPDanaParameterKeyServiceURLPrefix", baseUrl)
        danaKit.init(app, initParameters)
    }

    override fun openContainer(activity: Activity, url: String) {
        val parameter = Bundle()
        parameter.putString("url", url)
        danaKit.startContainerActivity(activity, parameter)
        // Zero for both animations makes the container appear without a transition.
        activity.overridePendingTransition(0, 0)
    }

    override fun getBalance(): io.reactivex.Single<Balance> {
        // Each subscription starts a new query; BalanceOnSubscribe keeps no state between calls.
        return io.reactivex.Single.create(BalanceOnSubscribe)
    }

    override fun clearAccount() {
        danaKit.cleanCurrentAccount()
    }

    private object BalanceOnSubscribe : io.reactivex.SingleOnSubscribe<Balance> {
        override fun subscribe(emitter: io.reactivex.SingleEmitter<Balance>) {
            danaKit.queryBalance(object : DanaKit.QueryBalanceCallback {
                override fun onResult(result: BalanceResult) {
                    timber.log.Timber.d("Get Balance $result")
                    when {
                        result.success -> {
                            // The SDK gives the amount as text, so "15000.50" becomes 15000.5.
                            val balanceDouble = java.lang.Double.parseDouble(result.balance.amount)
                            val currency = result.balance.currency
                            emitter.onSuccess(Balance(balanceDouble, currency))
                        }
                        // Session expiry and unregistered users get distinct types so callers can
                        // react to each; any other code falls through to CodedWalletException.
                        result.errorCode == DanaErrorCode.DANA_ERROR_INVALID_SESSION.errorCode -> {
                            emitter.onError(InvalidSessionException(result.errorCode, result.errorMsg))
                        }
                        result.errorCode == DanaErrorCode.DANA_ERROR_NOT_REGISTERED.errorCode -> {
                            emitter.onError(NotRegisteredException(result.errorCode, result.errorMsg))
                        }
                        else -> {
                            emitter.onError(CodedWalletException(result.errorCode, result.errorMsg))
                        }
                    }
                }
            })
        }

    }
}
