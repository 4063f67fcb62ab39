package com.norvanor.wallet

import android.util.Log

/**
 * Sends each call to every renderer in the order they were added. With no renderers added, entries
 * are dropped.
 */
object WalletLogger : f.a.a_2.a_3(), d.b.a_2.b_2 {
    private val renderers: MutableList<LogRenderer> = mutableListOf()

    override fun a(priority: Int, tag: String?, t: Throwable?) {
        renderers.forEach {
            it.log(priority, tag, t)
        }
    }

    /**
     * A message-only entry goes out at DEBUG with the text as tag and no throwable, so
     * CrashlyticsRenderer skips it.
     */
    override fun a(s: String?) {
        a(Log.DEBUG, s, null)
    }

    @JvmStatic
    fun addRenderers(vararg renderers: LogRenderer) {
        // Duplicates are not filtered, so adding a renderer twice logs everything twice.
        this.renderers.addAll(renderers)
    }

}
