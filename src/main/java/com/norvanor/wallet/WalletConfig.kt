/*
 * Holds wallet settings. Locale, client info and the two delegates are fixed at construction. Base
 * URL, device ID, partner ID and app version are read from the config delegate on every access, so
 * they follow its changes.
 */
package com.norvanor.wallet

class WalletConfig(val locale: String,
                   val clientInfo: String,
                   val idsDelegate: IdentityDelegate,
                   val configDelegate: WalletConfigDelegate) {

    val timeout: Long = 10L

    val baseUrl: String
        get() {
            return configDelegate.getBaseUrl()
        }

    val deviceId: String
        get() {
            return configDelegate.getDeviceId()
        }

    val partnerId: String
        get() {
            return configDelegate.getPartnerId()
        }

    val appVersion: String
        get() {
            return configDelegate.getAppVersion()
        }
}
