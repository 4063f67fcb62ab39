/*
 * Loggable unknown_error wrapping a cause; its detail, and so its message, stays null.
 */
package com.norvanor.wallet.exception

class UnKnownException(cause:Throwable?) : LoggableException("unknown_error",cause = cause)
