/*
 * An event is either an IncomingMessage that carries one ServiceLayerMessage, or the EmptyEvent
 * singleton, which has no payload.
 */
package com.norvanor.messages2

import com.norvanor.nativeservice.ServiceLayerMessage

sealed class MessageEvent {
    data class IncomingMessage(val message: ServiceLayerMessage): MessageEvent()
    object EmptyEvent: MessageEvent()
}
