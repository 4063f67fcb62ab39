/*
 * Balance failure that DanaKitGateway emits for the not-registered error code.
 */
package com.norvanor.wallet

class NotRegisteredException(errorCode: String, errorMessage: String) : BalanceException(errorCode, errorMessage)
