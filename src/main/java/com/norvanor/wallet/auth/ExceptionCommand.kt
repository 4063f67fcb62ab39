/*
 * Auth command wrapping a loggable exception that may be null.
 */
package com.norvanor.wallet.auth

import com.norvanor.wallet.exception.LoggableException

class ExceptionCommand(val exception: LoggableException?) : AuthCommand()
