package com.norvanor.wallet.auth

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import b.b.e.b_2
import com.norvanor.wallet.exception.LoggableException

class GrantPageViewModel : ViewModel() {

    val events = MutableLiveData<AuthCommand>()

    class ResponseHandler(private val model: GrantPageViewModel) : b_2<AuthResponse?, Throwable?> {
        override fun a(authResponse: AuthResponse?, throwable: Throwable?) {
            if (throwable != null || authResponse?.code == null) {
                model.events.a(ExceptionCommand(throwable as? LoggableException))
            } else {
                model.events.a(AuthCodeCommand(authResponse.code))
            }
        }
    }
}
