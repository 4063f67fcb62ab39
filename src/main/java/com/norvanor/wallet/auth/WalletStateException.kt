/*
 * Throwable carrying a stage, so authorize's chain can jump straight to it.
 */
package com.norvanor.wallet.auth

class WalletStateException(val walletState: Stage) : Throwable()
