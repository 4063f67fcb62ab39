/*
 * Holds the selected country and the current verification state as LiveData that outlives
 * configuration changes. Its nested classes adapt RxJava callbacks into updates of that LiveData.
 */
package com.norvanor.wallet.phone

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.norvanor.wallet.exception.SMSFlowException
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class PhoneNumberRegistrationViewModel(
    val countriesData: CountryRepository
) : ViewModel() {

    val selectedCountry = MutableLiveData<Country>()

    val events = MutableLiveData<VerificationState>()

    /**
     * Applies a successful lookup and silently ignores any error, such as no matching country.
     */
    class CountrySelectionConsumer(private val viewModel: PhoneNumberRegistrationViewModel) :
        BiConsumer<Country, Throwable> {
        override fun accept(country: Country?, error: Throwable?) {
            if (error == null) {
                viewModel.selectedCountry.setValue(country)
            }
        }

    }

    /**
     * Compares codes ignoring case. A null code matches no country.
     */
    class CountryCodeMatcher(private val countryCode: String?) : Predicate<Country> {
        override fun test(t: Country): Boolean =
            t.countryCode.equals(countryCode, true)
    }

    class SuccessEventAction(private val viewModel: PhoneNumberRegistrationViewModel) : Action {
        override fun run() {
            viewModel.events.setValue(VerifyingState())
        }
    }

    /**
     * Expects every error to be an SMSFlowException; the cast fails for any other Throwable. Its
     * displayError becomes the dialog message.
     */
    class ErrorEventConsumer(private val viewModel: PhoneNumberRegistrationViewModel) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            val error = (t as SMSFlowException)
            viewModel.events.setValue(FailureState(error.displayError, error))
        }
    }
}
