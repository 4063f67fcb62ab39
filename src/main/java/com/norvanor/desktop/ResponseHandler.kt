/*
 * Wraps one desktop text response: the constructor parses it into a StatusResponse and keeps the
 * session state, consumer and socket alongside.
 */
package com.norvanor.desktop

import okhttp3.WebSocket

internal class ResponseHandler(private val responseText: String, internal val sessionState: DesktopState, internal val desktopConsumer: DesktopProtocolConsumer, internal val webSocket: WebSocket) {
    internal val parser: StatusResponse

    companion object;

    init {
        this.parser = StatusResponse(this.responseText)
    }
}
