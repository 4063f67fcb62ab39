/*
 * Base for errors with an optional string code and detail, used both for the JSON log and for
 * equality.
 */
package com.norvanor.wallet.exception

import org.json.JSONObject

abstract class LoggableException(val errorCode:String? = null, val detail: String? = null, cause:Throwable? = null) : Throwable(detail, cause) {

    /**
     * Null fields are omitted: MissingWATException logs as {"code":"missing_wat"}.
     */
    fun getJsonLog():String {
        val json = JSONObject()
        if (errorCode != null) json.put("code", this.errorCode)
        if (detail != null) json.put("detail", detail)
        return json.toString()
    }

    /**
     * Compares exact class, code and detail only, so causes never affect equality or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoggableException

        if (errorCode != other.errorCode) return false
        if (detail != other.detail) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode?.hashCode() ?: 0
        result = 31 * result + (detail?.hashCode() ?: 0)
        return result
    }
}
