/*
 * Supplies user identity and account actions: user ID, an ID pair, device registration, linking
 * and logout.
 */
package com.norvanor.wallet

interface IdentityDelegate {

    fun getUserId(): io.reactivex.Single<String>

    fun getIdPairs(): io.reactivex.Single<Pair<String, String>>
    fun registerDevice(deviceId: String): io.reactivex.Completable
    fun linkAccount(partnerId: String, externalUserId: String): io.reactivex.Completable
    fun logout(): io.reactivex.Completable

}
