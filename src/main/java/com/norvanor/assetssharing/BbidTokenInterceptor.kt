package com.norvanor.assetssharing

import com.norvanor.assetssharing.token.IdsToken
import okhttp3.Interceptor
import okhttp3.Response
import java.net.HttpURLConnection

/**
 * Sends each request with the given token in the X-BBID-Token header. A 401 answer calls
 * onUnauthorized, so the owner can fetch a new token for later requests.
 */
class BbidTokenInterceptor(private val token: IdsToken, private val onUnauthorized: () -> Unit) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request().newBuilder().header("X-BBID-Token", token.token).build())
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            onUnauthorized()
        }
        return response
    }
}
