/*
 * An event with a display message and an exception, posted by SendCodeErrorHandler.
 */
package com.norvanor.wallet.phone

import com.norvanor.wallet.exception.LoggableException

class SmsFlowErrorEvent(val displayMessage: String, val loggableException: LoggableException) : VerificationEvent()
