package com.norvanor.assetssharing

import io.reactivex.Single
import com.norvanor.assetssharing.responses.DownloadUrlResponse
import com.norvanor.assetssharing.responses.UploadAvatarSuccessResponse
import com.norvanor.assetssharing.responses.UploadUrlResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface AssetServiceApi {

    @POST
    fun getDownloadUrl(@Url assetId: String)
            : Single<DownloadUrlResponse>

    @POST
    fun uploadAvatarSuccess(@Url pin: String)
            : Single<UploadAvatarSuccessResponse>

    @GET
    fun getUploadUrl(@Url authPin: String): Single<UploadUrlResponse>

    @DELETE
    fun deleteAvatarSuccess(@Url pin: String): io.reactivex.Completable
}
