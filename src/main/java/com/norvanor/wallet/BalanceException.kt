/*
 * Abstract base for balance failures, folding the error code and message into one exception text.
 */
package com.norvanor.wallet

abstract class BalanceException(errorCode: String, errorMessage: String) : Exception("Balance Exception. $errorCode: $errorMessage")
