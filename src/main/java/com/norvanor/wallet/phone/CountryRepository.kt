/*
 * Builds the selectable country list from a bundled JSON asset keyed by ISO country code. It emits
 * the matching countries one at a time, sorted by their name in the default locale.
 */
package com.norvanor.wallet.phone

import android.content.Context
import com.norvanor.wallet.GsonHolder
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.io.InputStreamReader
import java.util.Locale

class CountryRepository(private val context: Context) {

    /**
     * defer postpones opening the asset until something subscribes. cache lets later subscribers
     * of the same returned Observable reuse that first read.
     */
    fun loadCountries(): Observable<Country> {
        return Observable
                .defer {
                    val reader = InputStreamReader(context.assets.open("callingCodes.json"))
                    // Each key is matched against the ISO codes and its value becomes the calling
                    // code. For example, an entry "US" to "1" yields a country shown as +1.
                    val callingCodeToCountryCodeMap = reader.use { GsonHolder.gson.fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type) }
                    Observable.fromIterable(buildCountryList(callingCodeToCountryCodeMap))
                }
                .cache()
    }

    companion object {

        // Keeps the ISO countries that have a calling code, sorted by display name.
        private fun buildCountryList(callingCodeToCountryCodeMap: Map<String, String>): List<Country> = Locale.getISOCountries()
                .map { countryCode -> Pair(countryCode, Locale("", countryCode)) }
                .filter { (countryCode) -> callingCodeToCountryCodeMap.containsKey(countryCode) }
                .map { (countryCode, locale) -> Country(locale.displayCountry, countryCode, callingCodeToCountryCodeMap[countryCode]!!) }
                .sortedBy { it.name }

    }
}
