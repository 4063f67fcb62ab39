/*
 * Retrofit interface for the timeline service: POST methods send a Gson-serialized body and return
 * a Completable, and GET methods return a Single of the parsed reply. Every fixed path starts with
 * "/", so Retrofit resolves it from the host root and drops any path in the base url.
 */
package com.norvanor.timeline

import com.norvanor.assetssharing.token.AssetsToken
import com.norvanor.timeline.model.TimelineResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface TimelineApi {

    @POST("/status/personalMessage")
    fun postPersonalMessage(@Body personalMessageRequestBody: PersonalMessageRequestBody): Completable

    @GET("/assets/uploadToken")
    fun getUploadToken(@Query("mediaType") mediaType: String, @Query("fileChecksum") fileChecksum: String): Single<AssetsToken>

    @POST("/status/sharePhoto")
    fun postSharePhoto(@Body sharePhotoRequestBody: SharePhotoRequestBody): Completable

    @POST("/status/avatar")
    fun changeAvatar(@Body avatarRequestBody: AvatarRequestBody): Completable

    @GET("/status/{regId}")
    fun getStatus(@Path("regId") regId: Long): Single<TimelineResponse>

    @GET
    fun getMoreStatus(@Url url: String): Single<TimelineResponse>

    @POST("/status/displayName")
    fun postDisplayName(@Body timelineStatusGroup: TimelineStatusGroup): Completable
}
