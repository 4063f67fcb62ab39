/*
 * A VerificationState holding a message to display and an error to log.
 */
package com.norvanor.wallet.phone

import com.norvanor.wallet.exception.LoggableException

class FailureState(val displayMessage: String, val loggableError: LoggableException) : VerificationState()
