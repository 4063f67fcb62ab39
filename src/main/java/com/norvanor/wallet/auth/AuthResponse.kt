/*
 * Authorization reply whose defaults mean a grant is required and no code; ResponseHandler treats
 * a null code as failure.
 */
package com.norvanor.wallet.auth

data class AuthResponse(
    val grantRequired: Boolean = true,
    val serviceId: String? = null,
    val privacyUrl: String? = null,
    val termsOfServiceUrl: String? = null,
    val termsVersion: String? = null,
    val appProperties: AppProperty? = null,
    val code: String? = null,
    val redirectUri: String? = null
)
