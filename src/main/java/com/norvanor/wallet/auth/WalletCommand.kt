/*
 * Sealed base type for wallet commands such as login, cancel and refresh.
 */
package com.norvanor.wallet.auth

sealed class WalletCommand
