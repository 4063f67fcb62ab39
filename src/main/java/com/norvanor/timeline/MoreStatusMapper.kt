/*
 * Turns a TimelineApi into a getMoreStatus call for the stored url, which Retrofit requests as
 * given instead of a fixed path.
 */
package com.norvanor.timeline

import com.norvanor.timeline.model.TimelineResponse
import io.reactivex.Single
import io.reactivex.functions.Function

class MoreStatusMapper(private val url: String) : Function<TimelineApi, Single<TimelineResponse>> {
    override fun apply(api: TimelineApi): Single<TimelineResponse> {
        return api.getMoreStatus(url)
    }
}
