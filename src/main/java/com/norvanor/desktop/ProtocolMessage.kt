/*
 * Adds the protocol payload and its type to a route response.
 */
package com.norvanor.desktop

class ProtocolMessage(responseText: String) : RouteResponse(responseText) {
    val protocol: String = json.optString("protocol")
    val messageType: String = json.optString("type")
}
