/*
 * Holds a Retrofit API for the sticker category list, along with the base URL and an Executor that
 * callers use to run requests. The API takes a full URL on each call, plus start and limit query
 * values. Gson turns the reply into a CategoryListResponse.
 */
package com.norvanor.stickers.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class StickerCategoryFetcher {
  static final String tag = StickerCategoryFetcher.class.getSimpleName();
  final AppLinkApi api;
  final String baseUrl;
  final Executor executor;

  public StickerCategoryFetcher(String baseUrl, GsonConverterFactory gsonConverterFactory, OkHttpClient httpClient, Executor executor) {
    this.baseUrl = baseUrl;
    this.executor = executor;
    // Retrofit needs a base URL ending with a slash
    api = new Retrofit.Builder().baseUrl(!baseUrl.endsWith("/") ? baseUrl + "/" : baseUrl)
        .addConverterFactory(gsonConverterFactory).client(httpClient).build().create(AppLinkApi.class);
  }

  static abstract interface AppLinkApi {
    @GET
    public abstract Call<StickerCategoryFetcher.CategoryListResponse> getCategoryList(@Url String url, @Query("start") int start, @Query("limit") int limit);
  }

  public static final class CategoryListResponse {
    @SerializedName("categories")
    public List<StickerCategory> categories = new ArrayList<>();

    public CategoryListResponse() {
    }
  }
}
