/*
 * Callback the country adapter invokes with the Country whose row was tapped.
 */
package com.norvanor.wallet.phone

interface CountryClickListener {

    fun onCountrySelected(country: Country)
}
