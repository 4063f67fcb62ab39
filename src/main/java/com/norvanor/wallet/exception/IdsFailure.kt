/*
 * Plain throwable carrying a result code and info string, outside LoggableException.
 */
package com.norvanor.wallet.exception

class IdsFailure(val result: Int, val info: String) : Throwable()
