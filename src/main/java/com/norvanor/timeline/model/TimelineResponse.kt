/*
 * Holds a list of timeline events and its links; either list stays null when its key is absent.
 */
package com.norvanor.timeline.model

import com.google.gson.annotations.SerializedName

class TimelineResponse {
    @SerializedName("status")
    var status: MutableList<TimelineEvent>? = null
    @SerializedName("links")
    var links: MutableList<Link>? = null
}
