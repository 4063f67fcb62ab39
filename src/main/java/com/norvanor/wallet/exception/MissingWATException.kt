/*
 * Loggable error with code missing_wat and no detail or cause.
 */
package com.norvanor.wallet.exception

class MissingWATException : LoggableException("missing_wat")
