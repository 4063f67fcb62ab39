package com.norvanor.assetssharing

import b.b.aa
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
            : aa<DownloadUrlResponse>

    @POST
    fun uploadAvatarSuccess(@Url pin: String)
            : aa<UploadAvatarSuccessResponse>

    @GET
    fun getUploadUrl(@Url authPin: String): aa<UploadUrlResponse>

    @DELETE
    fun deleteAvatarSuccess(@Url pin: String): b.b.b_2
}
