/*
 * Kotlin extensions for sending wallet analytics through an EventTracker and for adding query
 * parameters to a URL string. Both tracking functions build a BBMEvent from a name and a map of
 * custom properties, then pass it to initialize. Most optional values are added to that map only
 * when they are non-null.
 */
package com.norvanor.wallet

import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.wallet.exception.LoggableException
import java.net.URI

fun EventTracker.trackEvent(
        eventName: String,
        action: String,
        result: String,
        source: String?,
        serviceName: String?,
        e: LoggableException?
) {
    val event = BBMEvent.Builder().apply {
        this.eventName = eventName
        customProperties = mutableMapOf<String, Any>(
                "action" to action,
                "result" to result
        ).apply {
            // The error is stored in the exception's JSON log form.
            e?.let { put("error", e.getJsonLog()) }
            source?.let { put("source", source) }
            serviceName?.let { put("service_name", serviceName) }
        }
    }.build()

    this.initialize(event)
}

fun EventTracker.trackScreenView(source: String?, screen: String, time: Long, url: String?) {
    val event = BBMEvent.Builder().apply {
        eventName = "BBM::ScreenView"
        // This map allows null values, so source is stored even when it is null.
        customProperties = mutableMapOf<String, Any?>(
                "screen_name" to screen,
                "source" to source,
                "screen_duration" to time / 1000
        ).apply {
            url?.let { put("URL", url) }
        }
    }.build()

    this.initialize(event)
}

fun String.appendQueryParams(vararg queryParams: Pair<String, String>): String {
    val uri = URI(this)
    // A separator is needed only when the URL already has a non-empty query.
    val ending: String = if (uri.query != null && uri.query.isNotEmpty()) {
        "&"
    } else {
        ""
    }

    // Building a URI from only a query quotes any illegal characters in the new pairs.
    val query = URI(null, null, null, queryParams.joinToString("&") { "${it.first}=${it.second}" }, null).rawQuery ?: ""

    // uri.rawQuery is the query as encoded in the url. The constructor above quotes any characters
    // of the new pairs that are not legal in a query.
    val finalQuery = "${uri.rawQuery ?: ""}${ending}${query}"

    // Rebuilding from scheme, authority and path drops the old query and fragment; both are
    // re-added below.
    val finalBeforeFragmentUri = URI(
            uri.scheme,
            uri.authority,
            uri.path,
            null,
            null
    )

    return finalBeforeFragmentUri.toString() +
            (if (finalQuery.isEmpty()) "" else "?$finalQuery") +
            (uri.rawFragment?.let { "#$it" } ?: "")
}
