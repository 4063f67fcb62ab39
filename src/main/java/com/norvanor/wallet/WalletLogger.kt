/*
 * A Timber tree and OkHttp log sink that passes each entry to every added renderer.
 */
package com.norvanor.wallet

import android.util.Log

object WalletLogger : timber.log.Timber.Tree(), okhttp3.logging.HttpLoggingInterceptor.Logger {
    private val renderers: MutableList<LogRenderer> = mutableListOf()

    /**
     * Renderers receive only priority, tag and throwable; the message text is not passed on.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        renderers.forEach {
            it.log(priority, tag, t)
        }
    }

    override fun log(s: String) {
        // The OkHttp line goes in as the tag, with an empty message.
        log(Log.DEBUG, s, "", null)
    }

    @JvmStatic
    fun addRenderers(vararg renderers: LogRenderer) {
        this.renderers.addAll(renderers)
    }

}
