/*
 * Carries an app's descriptive fields, requested permission strings and optional policy links;
 * every field may be null.
 */
package com.norvanor.wallet.auth

data class AppProperty(
    val developerName: String?,
    val displayName: String?,
    val iconUrl: String?,
    val grantTitle: String?,
    val permissions: ArrayList<String?>?,
    val language: String?,
    val tosUrl: String? = null,
    val ppUrl: String? = null
)
