/*
 * Provides an OkHttp builder that stamps a fixed User-Agent header on every request, plus a
 * builder extension that builds the client.
 */
@file:JvmName("HttpClients")

package com.norvanor.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

fun newClientBuilder(): OkHttpClient.Builder {
    return OkHttpClient.Builder().addInterceptor(UserAgentInterceptor)
}

@JvmOverloads
fun OkHttpClient.Builder.createLoggingClient(
    level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BODY
): OkHttpClient {
    return build()
}

private object UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // newBuilder copies the request, and header() replaces any existing User-Agent instead of
        // adding a second one.
        return chain.proceed(chain.request().newBuilder()
            .header("User-Agent", "okhttp/3.8.0/NorvaNor-Android (com.norvanor)/3.3.9.127 (3310)/prod")
            .build())
    }
}
