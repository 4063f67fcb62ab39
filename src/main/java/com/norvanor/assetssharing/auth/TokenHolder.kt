/*
 * Source of the current ID token and of token renewal.
 */
package com.norvanor.assetssharing.auth

import com.norvanor.assetssharing.token.IdsToken
import io.reactivex.Single

interface TokenHolder {
    fun getToken(): IdsToken?
    fun renewToken(): Single<IdsToken>
}
