/*
 * Immutable country record, Serializable so it can be passed between activities as an Intent
 * extra.
 */
package com.norvanor.wallet.phone

import java.io.Serializable

data class Country(
    val name: String,
    val countryCode: String,
    val callingCode: String
) : Serializable
