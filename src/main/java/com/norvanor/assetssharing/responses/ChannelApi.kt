/*
 * Retrofit calls that fetch an UploadTicket for a channel, one for its avatar and one for feed
 * images; each sends the asset type and a crc32c value as query parameters.
 */
package com.norvanor.assetssharing.responses

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelApi {

    @GET("/bbmchannels/channels/{channel_id}/assets/avatar/uploadToken")
    fun getAvatarToken(@Path("channel_id") channelId: String,
                       @Query("type") type: String,
                       @Query("crc32c") crc32c: String): Single<UploadTicket>

    @GET("/bbmchannels/channels/{channelId}/assets/feeds/uploadToken")
    fun getPostImageToken(@Path("channelId") channelId: String,
                          @Query("type") type: String,
                          @Query("crc32c") crc32c: String): Single<UploadTicket>
}
