package com.norvanor.wallet.phone

import b.b.e.q

class CountryQueryPredicate(private val query: String) : q<Country> {

    /**
     * Matches the query against either the country name or the calling code, ignoring case.
     */
    override fun a(value: Country): Boolean = value.name.containsIgnoreCase(query) || value.callingCode.containsIgnoreCase(query)
}
