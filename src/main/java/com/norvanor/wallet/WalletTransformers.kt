package com.norvanor.wallet

import com.norvanor.wallet.phone.CompletableTransformerAdapter
import com.norvanor.wallet.phone.SingleTransformerAdapter
import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer

/**
 * Runs a Single on the io scheduler and delivers its result on the main thread.
 */
@Suppress("UNCHECKED_CAST")
fun <T> singleTransformer(): SingleTransformer<T, T> =
        SingleTransformerAdapter(SearchErrorHandlers) as SingleTransformer<T, T>

/**
 * Runs a Completable on the io scheduler and delivers its outcome on the main thread.
 */
fun completableTransformer(): CompletableTransformer = CompletableTransformerAdapter(ResendErrorHandlers)

/**
 * Logs a failure through the wallet's log tree (WalletLogger) before passing it on, and runs the
 * Single like singleTransformer.
 */
fun <T> logExceptionAdapter(): SingleTransformer<T, T> =
        SingleTransformer { upstream -> upstream.doOnError { timber.log.Timber.e(it) }.compose(singleTransformer<T>()) }
