package com.norvanor.desktop

import d.ag

internal class ResponseHandler(private val responseText: String, internal val sessionState: DesktopState, internal val desktopConsumer: DesktopProtocolConsumer, internal val webSocket: ag) {
    internal val parser: StatusResponse

    companion object;

    init {
        // The text is parsed once, at construction; every reader of parser shares that result.
        this.parser = StatusResponse(this.responseText)
    }
}
