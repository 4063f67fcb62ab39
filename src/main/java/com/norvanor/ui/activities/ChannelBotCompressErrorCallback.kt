/*
 * Logs the message of a compression failure under the conversation activity's class name; the
 * incoming value must be a Throwable or the cast throws.
 */
package com.norvanor.ui.activities

import com.norvanor.log.Logger

internal class ChannelBotCompressErrorCallback : io.reactivex.functions.Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(error: Any) {
        val throwable = error as Throwable
        Logger.info(ConversationActivity::class.java.simpleName, "Fail compress image for channel bot with reason : ${throwable.message}")
    }
}
