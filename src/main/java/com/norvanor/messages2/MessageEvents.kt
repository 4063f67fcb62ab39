package com.norvanor.messages2

import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

import com.norvanor.models.MediaItemJson
import com.norvanor.nativeservice.ServiceLayerMessage

object MessageEvents {

    /**
     * Filters events to only contain incoming message events
     */
    object IncomingMessageFilter: Predicate<MessageEvent> {
        /**
         * Run this before IncomingMessageCast so that the cast never sees an EmptyEvent.
         */
        override fun test(event: MessageEvent) = event is MessageEvent.IncomingMessage
    }
    /**
     * Maps an event to an incoming message event
     */
    object IncomingMessageCast: Function<MessageEvent, MessageEvent.IncomingMessage> {
        /**
         * An unchecked cast throws ClassCastException for any other event, so it is only safe
         * after IncomingMessageFilter.
         */
        override fun apply(event: MessageEvent) = event as MessageEvent.IncomingMessage
    }

    /**
     * Maps an incoming message to its payload
     */
    object IncomingMessagePayload: Function<MessageEvent.IncomingMessage, ServiceLayerMessage> {
        override fun apply(event: MessageEvent.IncomingMessage) = event.message
    }

    /**
     * Filters messages to only media item result messages
     */
    object MediaFileResultFilter: Predicate<ServiceLayerMessage> {
        /**
         * This is an exact, case-sensitive match. Any other type is dropped.
         */
        override fun test(message: ServiceLayerMessage) = (message.type == "mediaFileResults")
    }

    /**
     * Converts a media file result message into a list of media items
     */
    object MediaFileResultsMapper: Function<ServiceLayerMessage, List<MediaItemJson>> {
        override fun apply(message: ServiceLayerMessage): List<MediaItemJson> {
            val items = message.payload.getJSONArray("elements")
            // The range 0..length-1 is empty for a zero-length array, so no elements gives an
            // empty list. Three elements give indices 0, 1 and 2.
            return (0..items.length() - 1).map { MediaItemJson(items.getJSONObject(it)) }.toList()
        }
    }
}
