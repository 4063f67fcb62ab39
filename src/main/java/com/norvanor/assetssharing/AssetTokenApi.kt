/*
 * Declares the token operations: a general token fetch, upload and download tokens keyed by asset
 * type and raw CRC32C bytes, and a completion notice for an uploaded asset.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.responses.AssetInfo
import com.norvanor.assetssharing.responses.TokenResponse
import com.norvanor.assetssharing.token.AssetsToken
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response

interface AssetTokenApi {
    fun fetchToken(): Single<Response<TokenResponse>>
    fun fetchUploadToken(assetType: String, crc32c: ByteArray): Single<AssetsToken>
    fun fetchDownloadToken(assetType: String, crc32c: ByteArray): Single<AssetsToken>
    fun notifyUploadComplete(asset: AssetInfo): Completable
}
