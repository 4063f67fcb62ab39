/*
 * Parses a JSON reply and splits its route at "#". For example, "sessions#create" gives controller
 * "sessions" and action "create".
 */
package com.norvanor.desktop

import org.json.JSONObject

open class RouteResponse(responseText: String) {
    val json: JSONObject = JSONObject(responseText)
    private val route: String = json.optString("route")
    val controller: String = route.split("#")[0]

    val action: String
        get() = if (route.split("#").size == 2) route.split("#")[1] else ""
}
