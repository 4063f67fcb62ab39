/*
 * Promotion data: a message, a currency, an amount and a code.
 */
package com.norvanor.wallet

data class Promo(val message: String, val currency: String, val amount: Double, val code: String)
