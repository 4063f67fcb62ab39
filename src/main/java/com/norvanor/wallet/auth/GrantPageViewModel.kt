/*
 * Keeps the grant screen's commands in LiveData and turns one authorization result into one
 * command for the activity's observer.
 */
package com.norvanor.wallet.auth

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.functions.BiConsumer
import com.norvanor.wallet.exception.LoggableException

class GrantPageViewModel : ViewModel() {

    val events = MutableLiveData<AuthCommand>()

    class ResponseHandler(private val model: GrantPageViewModel) : BiConsumer<AuthResponse?, Throwable?> {
        override fun accept(authResponse: AuthResponse?, throwable: Throwable?) {
            // A reply without a code counts as failure; the exception stays null unless the error
            // is a LoggableException.
            if (throwable != null || authResponse?.code == null) {
                model.events.setValue(ExceptionCommand(throwable as? LoggableException))
            } else {
                model.events.setValue(AuthCodeCommand(authResponse.code))
            }
        }
    }
}
