/*
 * Turns a TimelineApi into a postSharePhoto call, packing the stored url, description and uuid
 * into one SharePhotoRequestBody.
 */
package com.norvanor.timeline

import io.reactivex.Completable
import io.reactivex.functions.Function

class SharePhotoMapper(private val url: String, private val description: String, private val uuid: String) : Function<TimelineApi, Completable> {
    override fun apply(api: TimelineApi): Completable {
        return api.postSharePhoto(SharePhotoRequestBody(url, description, uuid))
    }
}
