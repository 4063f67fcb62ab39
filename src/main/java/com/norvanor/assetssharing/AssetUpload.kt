/*
 * Uploads one file in three chained steps: fetch a direct upload URL, PUT the file there, then
 * fetch the resulting download URL. Each step retries through ExponentialBackoff, and
 * shouldRetryHttpRequest decides which failures qualify. Both Singles are cached, so only the
 * first subscription to uploadResult does the network work, and later subscribers see the same URL
 * or error.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.error.toCompletableError
import com.norvanor.assetssharing.error.toSingleError
import com.norvanor.assetssharing.responses.AvatarAssetUrl
import com.norvanor.assetssharing.responses.DirectUploadUrl
import com.norvanor.assetssharing.token.AssetsToken
import com.norvanor.async2.ExponentialBackoff
import io.reactivex.Single

class AssetUpload private constructor(
        uploadUrl: String,
        private val uploadCompleteUrl: String,
        internal val filePath: String,
        internal val crc32c: ByteArray,
        internal val mimeType: String,
        private val api: AssetServiceApi) {

    constructor(
            token: AssetsToken,
            filePath: String,
            crc32c: ByteArray,
            mimeType: String
    ) : this(
            token.uploadLocationUrl,
            token.uploadCompletedUrl,
            filePath,
            crc32c,
            mimeType,
            createAssetServiceApi(token.token))

    private val uploadLocation: Single<DirectUploadUrl>
    internal val uploadResult: Single<AvatarAssetUrl>

    init {
        // The upload location must be an absolute HTTP or HTTPS URL; anything else makes the
        // constructor throw IllegalStateException.
        if ((uploadUrl.startsWith("http://") || uploadUrl.startsWith("https://"))) {
        } else {
            error("Invalid Asset Upload url")
        }

        uploadLocation = api.getUploadUrl(uploadUrl)
                .retryWhen(ExponentialBackoff.retryWithBackoff(::shouldRetryHttpRequest))
                .onErrorResumeNext(toSingleError("get upload location"))
                .cache()

        uploadResult = uploadLocation.flatMapCompletable {
            createUploadCompletable(
                    filePath = filePath,
                    crc32c = crc32c,
                    mimeType = mimeType,
                    uploadUrl = it)
                    .retryWhen(ExponentialBackoff.retryWithBackoff(::shouldRetryHttpRequest)

                    )
        }.andThen(api.getDownloadUrl(uploadCompleteUrl)
                .retryWhen(ExponentialBackoff.retryWithBackoff(::shouldRetryHttpRequest)))
                .cache()
    }
}
