package com.norvanor.wallet.auth

import com.norvanor.wallet.BalanceFormatter
import com.norvanor.wallet.InvalidSessionException
import com.norvanor.wallet.NotRegisteredException
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * Turns the balance query of WalletHeaderFragment into header commands: the spinner while it
 * runs, then the formatted balance, or the connect prompt when the account is not registered
 * (LoginCommand), its session expired (SkipCommand) or the query failed (RefreshCommand).
 */
class BalanceObserver(private val viewModel: WalletHeaderViewModel) : SingleObserver<Any> {

    override fun onSubscribe(d: Disposable) {
        viewModel.state.postValue(ResetCommand())
    }

    override fun onSuccess(t: Any) {
        val balance = t as Balance
        viewModel.state.postValue(BalanceUpdate(balance.currency, BalanceFormatter.format(balance.amount)))
    }

    override fun onError(e: Throwable) {
        viewModel.state.postValue(when (e) {
            is NotRegisteredException -> LoginCommand()
            is InvalidSessionException -> SkipCommand()
            else -> RefreshCommand()
        })
    }
}
