/*
 * RxJava Function that turns a TimelineApi into a changeAvatar call, wrapping the stored uuid in
 * an AvatarRequestBody.
 */
package com.norvanor.timeline

import io.reactivex.Completable
import io.reactivex.functions.Function

class ChangeAvatarMapper(private val uuid: String) : Function<TimelineApi, Completable> {
    override fun apply(api: TimelineApi): Completable {
        return api.changeAvatar(AvatarRequestBody(uuid))
    }
}
