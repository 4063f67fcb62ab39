/*
 * An event carrying a display message and an exception; VerifyCodeErrorHandler posts it.
 */
package com.norvanor.wallet.phone

import com.norvanor.wallet.exception.LoggableException

class GenericErrorEvent(val displayMessage: String, val loggableException: LoggableException): VerificationEvent()
