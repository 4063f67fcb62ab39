/*
 * Calls the bus server through a Retrofit BusServiceAPI that is built anew for each request over
 * one shared OkHttp client. Each method defers its call until subscription, sends the CRC32C bytes
 * as lowercase hex, and wraps the replies of the two checksum calls in AssetsToken.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.auth.BbidEnabledInterceptor
import com.norvanor.assetssharing.auth.TokenHolder
import com.norvanor.assetssharing.responses.AssetInfo
import com.norvanor.assetssharing.responses.AssetServerConfig
import com.norvanor.assetssharing.responses.TokenResponse
import com.norvanor.assetssharing.token.AssetsToken
import com.norvanor.chat.BbmdsModel
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.http.createLoggingClient
import com.norvanor.http.newClientBuilder
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.Interceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Talks to the bus server named by the "global_fqdn_bus_url_prefix" setting, for the local user's
 * reg id, with the BBID token on every request. The URL and reg id are read when a call is
 * subscribed.
 */
class BusAssetUploader(private val bbmds: BbmdsModel, private val config: RemoteConfig, tokenHolder: TokenHolder) : AssetTokenApi {
    /**
     * Built once per uploader and shared by every api() result, so the interceptor and logging
     * set-up are not rebuilt for each request.
     */
    private val client = newClientBuilder().addInterceptor(BbidEnabledInterceptor(tokenHolder) as Interceptor).createLoggingClient()

    /**
     * Retrofit rejects a malformed base URL, or one that has a path but no trailing slash. Because
     * this runs inside defer, that exception reaches the subscriber as onError.
     */
    private fun api(): BusServiceAPI = Retrofit.Builder()
            .baseUrl(config.getString("global_fqdn_bus_url_prefix"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(BusServiceAPI::class.java)

    private fun regId(): Long = bbmds.selfUser.regId

    /**
     * The Response is passed through unmapped, so a non-2xx reply arrives as onSuccess carrying
     * its status, not as onError.
     */
    override fun fetchToken(): Single<Response<TokenResponse>> = Single.defer { api().deleteAvatar(regId()) }

    /**
     * The checksum bytes 0x0a, 0xff, 0x00, 0x10 are sent as "0aff0010".
     */
    override fun fetchUploadToken(assetType: String, crc32c: ByteArray): Single<AssetsToken> =
            Single.defer { api().getAssetUploadUrl(regId(), assetType, Crc32cUtils.toHex(crc32c)) }.map { AssetsToken(it) }

    override fun fetchDownloadToken(assetType: String, crc32c: ByteArray): Single<AssetsToken> =
            Single.defer { api().getAvatarAssetTokenForUpload(regId(), assetType, Crc32cUtils.toHex(crc32c)) }.map { AssetsToken(it) }

    override fun notifyUploadComplete(asset: AssetInfo): Completable =
            Completable.defer { api().updateAvatarInfo(regId(), AssetServerConfig(asset)) }
}
