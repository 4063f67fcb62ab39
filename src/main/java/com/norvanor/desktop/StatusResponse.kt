/*
 * Adds the numeric status field to a route response; it is 0 when absent.
 */
package com.norvanor.desktop

class StatusResponse(responseText: String) : RouteResponse(responseText) {
    val status: Int = json.optInt("status")
}
