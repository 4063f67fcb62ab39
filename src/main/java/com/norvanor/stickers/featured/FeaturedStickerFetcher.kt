/*
 * Sets up a Retrofit client for the featured banner, sticker pack and category endpoints, and
 * models their JSON replies as Gson-mapped classes. The constructor builds the FeaturedAPI
 * implementation once and stores it in api. Each api method returns an RxJava2 Observable that
 * makes its request when subscribed.
 */
package com.norvanor.stickers.featured

import io.reactivex.Observable
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.store.dataobjects.WebStickerPack
import com.google.gson.annotations.SerializedName
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class FeaturedStickerFetcher(val config: RemoteConfig, baseUrl: String, gsonConverterFactory: GsonConverterFactory, okHttpClient: OkHttpClient) {
    internal val api: FeaturedAPI

    /**
     * Each constant pairs the collectionId and license_type query values that are passed to
     * getNewStickerPacks.
     */
    enum class CollectionType(val collectionId: String, val licenseType: String) {
        ALL("stickerpacks", ""),
        FREE("free_stickerpacks", "free"),
        SUBSCRIPTION("exclusive_stickerpacks", "subscription")
    }

    /**
     * If the banners key is missing, the default empty list stays.
     */
    class BannersResponse private constructor(
            @SerializedName(value = "banners")
            val banners: List<Banner> = emptyList()
    )

    /**
     * Gson fills stickerPacks from whichever of the keys stickerpacks, stickerPacks or
     * virtualGoods appears. If more than one appears, the last one read wins.
     */
    class StickerPacksResponse private constructor(
            @SerializedName(value = "stickerpacks", alternate = ["stickerPacks", "virtualGoods"])
            val stickerPacks: List<WebStickerPack> = ArrayList(),

            @SerializedName(value = "updatedContentTs")
            private val updatedContentTs: Long = 0,

            @SerializedName(value = "newContentTs")
            private val newContentTs: Long = 0
    )

    class CategoriesResponse private constructor(
            @SerializedName(value = "featured")
            val featured: List<ResponseCategory> = emptyList()
    )

    data class ResponseCategory private constructor(
            @SerializedName(value = "slug")
            val slug: String = "",

            @SerializedName(value = "name")
            val name: String = "",

            @SerializedName(value = "stickerpacks")
            val stickerPacks: List<WebStickerPack> = emptyList()
    )

    internal interface FeaturedAPI {
        @GET("banners")
        fun getBanners(): Observable<BannersResponse>

        /**
         * start and limit page through the collection. A null licenseType leaves license_type out
         * of the request.
         */
        @GET("sticker_packs")
        fun getNewStickerPacks(@Query("collectionId") collectionId: String,
                               @Query("license_type") licenseType: String?,
                               @Query("start") start: Int,
                               @Query("limit") limit: Int): Observable<StickerPacksResponse>

        @GET("categories/featured")
        fun getCategoriesStickerPacks(): Observable<CategoriesResponse>
    }

    init {
        // Retrofit rejects a base URL with a path that does not end in a slash, so a slash is
        // added when it is missing; for example, host/api becomes host/api/.
        val baseUrlSlashAppend = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        api = Retrofit.Builder()
                .baseUrl(baseUrlSlashAppend)
                .addConverterFactory(gsonConverterFactory)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(FeaturedAPI::class.java)
    }

    companion object
}
