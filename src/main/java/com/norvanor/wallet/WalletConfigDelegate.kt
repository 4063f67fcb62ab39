/*
 * Host-supplied source of environment, device, partner, merchant and promo settings.
 */
package com.norvanor.wallet

interface WalletConfigDelegate {
    fun getBaseUrl(): String
    fun isSandbox(): Boolean
    fun getDeviceId(): String
    fun getPartnerId(): String
    fun getAppVersion(): String
    fun getMerchantId(): String
    fun getPromo(): Promo
}
