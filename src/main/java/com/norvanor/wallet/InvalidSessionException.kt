/*
 * Balance failure that DanaKitGateway emits for the invalid-session error code.
 */
package com.norvanor.wallet

class InvalidSessionException(errorCode: String, errorMessage: String) : BalanceException(errorCode, errorMessage)
