package com.norvanor.messages2

import com.norvanor.nativeservice.Message2

/**
 * EmptyEvent carries no message, so the incoming-message pipeline drops it.
 */
sealed class MessageEvent {
    data class IncomingMessage(val message: Message2): MessageEvent()
    object EmptyEvent: MessageEvent()
}
