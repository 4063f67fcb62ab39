/*
 * Holds a Retrofit client for paging through a fixed subscriptions collection, with the base URL
 * and executor that SubscriptionsPageTask reads; it sends nothing itself. Requests run through a
 * blocking execute, so no callback executor is configured.
 */
package com.norvanor.store.http;

import com.norvanor.store.dataobjects.WebApp;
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

public class SubscriptionsFetcher {
    static final String logTag = SubscriptionsFetcher.class.getSimpleName();
    final AppLinkApi api;
    final String baseUrl;
    public final Executor executor;

    interface AppLinkApi {
        @GET
        Call<SubscriptionPage> getAppLinkList(@Url String url, @Query("collectionId") String collectionId, @Query("start") int start, @Query("limit") int limit);
    }

    /**
     * Gson fills apps from the "virtualGoods" array. If that key is missing, the list keeps its
     * empty initial value instead of null.
     */
    public static final class SubscriptionPage {
        @SerializedName("virtualGoods")
        public List<WebApp> apps = new ArrayList();
    }

    public SubscriptionsFetcher(String baseUrl, GsonConverterFactory gsonConverterFactory, OkHttpClient httpClient, Executor executor) {
        this.baseUrl = baseUrl;
        this.executor = executor;
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        this.api = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).client(httpClient).build().create(AppLinkApi.class);
    }
}
