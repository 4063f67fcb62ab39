/*
 * Retrofit description of four asset-service calls. Each call takes its complete request URL as
 * the argument through @Url. Results arrive as RxJava streams: the parsed response types for the
 * two POSTs and the GET, and a Completable for the DELETE.
 */
package com.norvanor.assetssharing

import io.reactivex.Single
import com.norvanor.assetssharing.responses.AssetInfo
import com.norvanor.assetssharing.responses.AvatarAssetUrl
import com.norvanor.assetssharing.responses.DirectUploadUrl
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

internal interface AssetServiceApi {

    @POST
    fun getDownloadUrl(@Url assetId: String)
            : Single<AvatarAssetUrl>

    @POST
    fun uploadAvatarSuccess(@Url pin: String)
            : Single<AssetInfo>

    @GET
    fun getUploadUrl(@Url authPin: String): Single<DirectUploadUrl>

    @DELETE
    fun deleteAvatarSuccess(@Url pin: String): io.reactivex.Completable
}
