/*
 * Has no code or detail: it logs {} and all instances compare equal.
 */
package com.norvanor.wallet.exception

class TokenExpiredException(cause: Throwable?) : LoggableException(cause = cause)
