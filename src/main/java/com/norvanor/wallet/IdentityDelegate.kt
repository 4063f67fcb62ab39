package com.norvanor.wallet

/**
 * WalletConfig carries this as idsDelegate.
 */
interface IdentityDelegate {

    fun getUserId(): b.b.aa<String>

    fun getIdPairs(): b.b.aa<Pair<String, String>>
    fun registerDevice(deviceId: String): b.b.b_2
    fun linkAccount(partnerId: String, externalUserId: String): b.b.b_2
    fun logout(): b.b.b_2

}
