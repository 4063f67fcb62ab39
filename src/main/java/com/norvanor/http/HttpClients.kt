@file:JvmName("HttpClients")

package com.norvanor.http

import d.Interceptor
import d.OkHttpClient
import d.Response
import d.b.HttpLoggingInterceptor

fun newClientBuilder(): OkHttpClient.Builder {
    return OkHttpClient.Builder().a(UserAgentInterceptor)
}

@JvmOverloads
fun OkHttpClient.Builder.createLoggingClient(
    level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BODY
): OkHttpClient {
    return build()
}

/**
 * Each request is rebuilt from its own builder with a fixed User-Agent value before it goes on
 * down the chain.
 */
private object UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder()
            .a("User-Agent", "okhttp/3.8.0/NorvaNor-Android (com.norvanor)/3.3.9.127 (3310)/prod")
            .build())
    }
}
