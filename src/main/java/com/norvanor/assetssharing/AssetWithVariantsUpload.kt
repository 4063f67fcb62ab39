/*
 * Uploads one file in the same three steps as AssetUpload, but finishes with uploadAvatarSuccess,
 * which yields the AssetInfo. No step retries; instead, each step's error passes through
 * toSingleError or toCompletableError with a label naming that step. Both Singles are cached, so
 * the work runs once, on the first subscription to uploadResult.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.error.toCompletableError
import com.norvanor.assetssharing.error.toSingleError
import com.norvanor.assetssharing.responses.AssetInfo
import com.norvanor.assetssharing.responses.DirectUploadUrl
import com.norvanor.assetssharing.token.AssetsToken
import io.reactivex.Single

class AssetWithVariantsUpload private constructor(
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
    val uploadResult: Single<AssetInfo>

    init {
        // Any upload location that is not an absolute HTTP or HTTPS URL makes the constructor
        // throw IllegalStateException.
        if ((uploadUrl.startsWith("http://") || uploadUrl.startsWith("https://"))) {
        } else {
            error("Invalid Asset With Variants Upload url")
        }

        uploadLocation = api.getUploadUrl(uploadUrl)
                .onErrorResumeNext(toSingleError("get upload location"))
                .cache()

        uploadResult = uploadLocation.flatMapCompletable {
            createUploadCompletable(
                    filePath = filePath,
                    crc32c = crc32c,
                    mimeType = mimeType,
                    uploadUrl = it
            ).onErrorResumeNext(
                    toCompletableError("perform upload"))
        }.andThen(api.uploadAvatarSuccess(uploadCompleteUrl)
                .onErrorResumeNext(toSingleError("upload completed"))
       ).cache()
    }
}
