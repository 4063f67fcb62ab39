/*
 * Sink that WalletLogger hands each log call's priority, tag and throwable.
 */
package com.norvanor.wallet

interface LogRenderer {

    fun log(priority: Int, tag: String?, t: Throwable?)

}
