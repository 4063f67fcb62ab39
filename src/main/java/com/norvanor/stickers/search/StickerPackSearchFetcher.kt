/*
 * Wraps a Retrofit client for the sticker pack search endpoint. search sends the keyword and start
 * offset with a fixed page size of 40 and returns the parsed response as an RxJava Observable,
 * which does nothing until subscribed. The API proxy is built once per instance from the given
 * base URL, Gson converter and OkHttp client.
 */
package com.norvanor.stickers.search

import com.norvanor.store.dataobjects.WebStickerPack
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class StickerPackSearchFetcher(baseUrl: String, gsonConverterFactory: GsonConverterFactory, okHttpClient: OkHttpClient) {
    internal fun search(keyword: String, start: Int): Observable<SearchResponse> {
        return searchApi.search(keyword, start, 40)
    }

    interface SearchAPI {
        @GET("sticker_packs/search")
        fun search(@Query("q") keyword: String, @Query("start") start: Int, @Query("limit") limit: Int): Observable<SearchResponse>
    }

    /**
     * Gson fills stickerPacks from the "stickerpacks" JSON field; the no-argument constructor
     * starts it as an empty list.
     */
    class SearchResponse private constructor(@SerializedName("stickerpacks") val stickerPacks: List<WebStickerPack>) {
        @Suppress("unused") private constructor() : this(emptyList()) // here only for deserialization
    }

    private val searchApi: SearchAPI = Retrofit.Builder()
            .baseUrl(if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(SearchAPI::class.java)

    companion object
}
