/*
 * Turns a TimelineApi into a getUploadToken call, sending the stored media type and checksum as
 * query parameters.
 */
package com.norvanor.timeline

import com.norvanor.assetssharing.token.AssetsToken
import io.reactivex.Single
import io.reactivex.functions.Function

class UploadTokenMapper(private val mediaType: String, private val fileChecksum: String) : Function<TimelineApi, Single<AssetsToken>> {
    override fun apply(api: TimelineApi): Single<AssetsToken> {
        return api.getUploadToken(mediaType, fileChecksum)
    }
}
