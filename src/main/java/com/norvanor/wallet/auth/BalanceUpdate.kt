/*
 * Wallet command carrying a balance's currency and amount, both as strings.
 */
package com.norvanor.wallet.auth

class BalanceUpdate(val balaceCurrency: String, val balanceAmount: String) : WalletCommand()
