/*
 * Casts the error to SMSFlowException and posts its displayError, together with the same
 * throwable, as an SmsFlowErrorEvent. Any other Throwable type makes the cast throw.
 */
package com.norvanor.wallet.phone

import com.norvanor.wallet.exception.LoggableException
import com.norvanor.wallet.exception.SMSFlowException
import io.reactivex.functions.Consumer

class SendCodeErrorHandler(private val viewModel: VerificationCodeViewModel) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        (t as SMSFlowException).apply {
            viewModel.events.setValue(SmsFlowErrorEvent(displayError, t as LoggableException))
        }
    }
}
