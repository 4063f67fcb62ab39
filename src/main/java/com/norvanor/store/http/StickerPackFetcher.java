/*
 * Holds the Retrofit client, base URL, executor, remote config and event tracker that
 * StickerPackPageTask reads to fetch pages of sticker packs; it makes no requests itself.
 * PackCollection ties each listing to its collection id and its license-type query value.
 * StickerPackPage is the Gson shape of one page.
 */
package com.norvanor.store.http;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.store.dataobjects.WebStickerPack;
import com.google.gson.annotations.SerializedName;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public final class StickerPackFetcher {
    final String baseUrl;
    final EventTracker cache;
    final RemoteConfig experiments;
    public final Executor executor;

    /**
     * Each constant pairs the collectionId sent to the server with a license_type value. When the
     * page task passes ALL's empty license type, Retrofit still sends it as an empty parameter.
     */
    public enum PackCollection {
        ALL("stickerpacks", ""),
        FREE("free_stickerpacks", "free"),
        SUBSCRIPTION("exclusive_stickerpacks", "subscription");
        
        final String licenseType;
        final String path;

        private PackCollection(String path, String licenseType) {
            this.path = path;
            this.licenseType = licenseType;
        }

        /**
         * Searches the constants in order by path. "free_stickerpacks" gives FREE, while an
         * unknown path or null gives ALL, since equals on a constant's path is false for both.
         */
        public static PackCollection fromPath(String path) {
            for (PackCollection packCollection : values()) {
                if (packCollection.path.equals(path)) {
                    return packCollection;
                }
            }
            return ALL;
        }
    }

    public interface StickerPackAPI {
        @GET
        Call<StickerPackPage> getStickerPacks(@Url String url, @Query("collectionId") String collectionId, @Query("license_type") String licenseType, @Query("category") String category, @Query("start") int start, @Query("limit") int limit);
    }

    final StickerPackAPI api;

    /**
     * Gson accepts the list under any of three keys. A missing timestamp stays 0 and a missing
     * list stays empty.
     */
    public static final class StickerPackPage {
        @SerializedName(value = "stickerpacks", alternate = {"stickerPacks", "virtualGoods"})
        public List<WebStickerPack> stickerPacks = new ArrayList();
        @SerializedName("updatedContentTs")
        public long updatedTs;
        @SerializedName("newContentTs")
        public long newTs;
    }

    public StickerPackFetcher(RemoteConfig remoteConfig, String baseUrl, GsonConverterFactory gsonConverterFactory, OkHttpClient httpClient, Executor executor, EventTracker eventTracker) {
        this.experiments = remoteConfig;
        this.baseUrl = baseUrl;
        this.executor = executor;
        this.cache = eventTracker;
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        this.api = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).client(httpClient).build().create(StickerPackAPI.class);
    }
}
