/*
 * Holds a LiveData list of countries filtered by a query text, and runs an empty-query filter as
 * soon as the view model is created.
 */
package com.norvanor.wallet.phone

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import com.norvanor.wallet.singleTransformer

class SearchCountryViewModel(countriesData: CountryRepository) : ViewModel() {

    private val countriesSource: CountryRepository = countriesData

    val countries = MutableLiveData<List<Country>>()

    init {
        filterCountries("")
    }

    /**
     * Each call reloads the repository's countries, keeps those the predicate accepts, collects
     * them into one list and replaces the countries value with it.
     */
    fun filterCountries(query: String) {
        countriesSource.loadCountries()
                .filter(CountryQueryPredicate(query))
                .toList()
                .compose(singleTransformer())
                .subscribe(Consumer<List<Country>> { result -> countries.setValue(result) }, Functions.ON_ERROR_MISSING)
    }
}
