/*
 * Wallet command with no payload, used as a marker subclass.
 */
package com.norvanor.wallet.auth

class ResetCommand : WalletCommand()
