/*
 * Loggable token_service_error keeping both a detail message and an underlying cause.
 */
package com.norvanor.wallet.exception

class TokenServiceException(detail:String?,cause:Throwable?) : LoggableException("token_service_error",detail,cause)
