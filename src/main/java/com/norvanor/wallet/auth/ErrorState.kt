/*
 * Stage holding an error message and optional loggable cause, set by authorize.
 */
package com.norvanor.wallet.auth

import com.norvanor.wallet.exception.LoggableException

class ErrorState(
        val msg: String,
        val cause: LoggableException?
) : Stage(-1) // error is special
