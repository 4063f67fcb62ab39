/*
 * Pairs a parsed ProtocolMessage with the adapter that will receive it.
 */
package com.norvanor.desktop

internal class ProtocolDispatch(responseText: String, val serviceLayerAdapter: ServiceLayerAdapter) {
    val protocolMessage: ProtocolMessage

    init {
        this.protocolMessage = ProtocolMessage(responseText)
    }
}
