/*
 * Builds a Retrofit client that fetches one sticker pack's details as an RxJava2 Observable, using
 * the Gson converter and OkHttp client passed in.
 */
package com.norvanor.stickers.detail

import io.reactivex.Observable

import com.norvanor.store.dataobjects.WebStickerPackDetails

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

class StickerDetailsFetcher(baseUrl: String, gsonConverterFactory: GsonConverterFactory, okHttpClient: OkHttpClient) {
    /**
     * A trailing slash is added when it is missing, because Retrofit rejects base URLs without
     * one. A base ending in "packs" becomes "packs/", so id "abc" resolves to "packs/abc" rather
     * than replacing the last segment.
     */
    val api: StickerDetailApi = Retrofit.Builder()
            .baseUrl(if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(StickerDetailsFetcher.StickerDetailApi::class.java)

    interface StickerDetailApi {
        // The pack id is the whole relative path, so each request URL is the base followed by the
        // id.
        @GET("{stickerPackId}")
        fun getStickerPackDetail(@Path("stickerPackId") stickerPackId: String): Observable<WebStickerPackDetails>
    }
}
