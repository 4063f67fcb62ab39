/*
 * Accepts a country when containsIgnoreCase with the query holds for either its name or its
 * calling code.
 */
package com.norvanor.wallet.phone

import io.reactivex.functions.Predicate

class CountryQueryPredicate(private val query: String) : Predicate<Country> {

    override fun test(value: Country): Boolean = value.name.containsIgnoreCase(query) || value.callingCode.containsIgnoreCase(query)
}
