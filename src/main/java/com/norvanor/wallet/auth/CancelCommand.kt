/*
 * Wallet command with no payload, a plain marker subclass of WalletCommand.
 */
package com.norvanor.wallet.auth

class CancelCommand : WalletCommand()
