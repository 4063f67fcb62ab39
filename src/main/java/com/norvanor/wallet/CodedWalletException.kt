/*
 * Passes a code and message straight to BalanceException and adds no behaviour of its own.
 */
package com.norvanor.wallet

class CodedWalletException(code: String, message: String) : BalanceException(code, message)
