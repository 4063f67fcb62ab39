/*
 * Retrofit declarations for per-user asset endpoints, each addressed by the numeric user
 * registration id in the path: two upload-ticket requests, an avatar info update and avatar
 * deletion.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.responses.AssetServerConfig
import com.norvanor.assetssharing.responses.TokenResponse
import com.norvanor.assetssharing.responses.UploadTicket
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface BusServiceAPI {

    @GET("domains/bbm/user/{user_reg_id}/assets/upload")
    fun getAssetUploadUrl(
            @Path(value = "user_reg_id") userReg: Long,
            @Query(value = "type") assetType: String,
            @Query(value = "crc32c") crc32c: String
    ): Single<UploadTicket>

    @GET("domains/bbm/user/{user_reg_id}/assets/avatar/upload")
    fun getAvatarAssetTokenForUpload(
            @Path(value = "user_reg_id") userReg: Long,
            @Query(value = "type") assetType: String,
            @Query(value = "crc32c") crc32c: String
    ): Single<UploadTicket>

    @PUT("domains/bbm/user/{user_reg_id}/avatar/asset")
    fun updateAvatarInfo(
            @Path(value = "user_reg_id") userReg: Long,
            @Body config: AssetServerConfig
    ): Completable

    @DELETE("domains/bbm/user/{user_reg_id}/avatar/asset")
    fun deleteAvatar(
            @Path(value = "user_reg_id") userReg: Long
    ): Single<Response<TokenResponse>>
}
