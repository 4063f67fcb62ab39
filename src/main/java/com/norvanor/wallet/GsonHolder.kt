/*
 * Shares one Gson instance; @JvmStatic also gives Java callers a static getter.
 */
package com.norvanor.wallet

internal object GsonHolder {
    @JvmStatic
    val gson: com.google.gson.Gson = com.google.gson.Gson()
}
