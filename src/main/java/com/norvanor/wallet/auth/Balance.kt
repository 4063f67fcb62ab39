/*
 * Value holder pairing a numeric amount with its currency string.
 */
package com.norvanor.wallet.auth

data class Balance(
        val amount: Double,
        val currency: String
)
