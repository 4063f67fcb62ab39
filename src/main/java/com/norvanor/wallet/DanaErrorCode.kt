/*
 * Names the two DANA balance error codes that the gateway turns into their own exception types.
 */
package com.norvanor.wallet

enum class DanaErrorCode(val errorCode: String) {
    DANA_ERROR_NOT_REGISTERED("AE15102058020034"),
    DANA_ERROR_INVALID_SESSION("AE15102058020049")
}
