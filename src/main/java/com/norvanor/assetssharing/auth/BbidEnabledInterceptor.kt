/*
 * Adds an X-BBID-Token header to each outgoing OkHttp request and retries once with a renewed
 * token when the server answers 401. The current token from the TokenHolder is used if present;
 * otherwise the interceptor blocks on a renewal first. Every token read or renewal also copies the
 * token's secret into the shared SigningClient. A response that is non-null and not 401 is
 * returned unchanged. Otherwise the original request is sent again with a freshly renewed token
 * and that second response is returned whatever its code. RuntimeExceptions become a synthetic 401
 * response, while IOExceptions propagate.
 */
package com.norvanor.assetssharing.auth

import com.norvanor.assetssharing.token.IdsToken
import com.norvanor.log.Logger
import com.signing.client.core.SigningClient
import com.signing.client.core.SigningClientAdapter
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.net.HttpURLConnection

class BbidEnabledInterceptor(private val tokenHolder: TokenHolder) : Interceptor {

    /**
     * This one SigningClient is also wrapped by createCall, so the adapter signs with whatever
     * secret intercept or renewToken stored last.
     */
    private val client = SigningClient("Device-Alaska", null)

    override fun intercept(chain: Interceptor.Chain): Response {
        Logger.info("BbidEnabledInterceptor Intercepting Request")
        // The secret becomes null when the holder has no token; renewToken overwrites it with the
        // renewed token's secret.
        client.secret = tokenHolder.getToken()?.secret

        val request = checkNotNull(chain.request())
        // Use the current token when there is one, otherwise renew it first
        val newRequest = tokenHolder.getToken()?.let { request.newBuilder().addBearer(it) }?.build()
                ?: request.renewToken().build()

        try {
            val response: Response? = chain.proceed(newRequest)

            if (response != null && response.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                return response
            }

            // The unused 401 body is closed before the chain is proceeded a second time, releasing
            // its connection.
            response?.close()

            // The retry is rebuilt from chain.request(), not newRequest, so the header comes only
            // from the renewed token.
            val originalRequest = chain.request()

            Logger.info("BbidEnabledInterceptor Retrying request to ${originalRequest.url().encodedPath()} but now with the newest token")

            // A failed renewal surfaces as an exception from blockingGet; when that is a
            // RuntimeException, it lands in the catch below.
            val updatedResponse = chain.proceed(originalRequest.renewToken().build())

            if (updatedResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger.warn("BbidEnabledInterceptor BbidEnabledInterceptor still failed to authenticate request ${updatedResponse.message()}")
            }

            if (updatedResponse.isSuccessful) {
                Logger.info("BbidEnabledInterceptor Successfully retry")
            } else {
                if (updatedResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Logger.error("BbidEnabledInterceptor still failed to retry ${updatedResponse.message()
                        ?: "Unknown Message"}")

                    Logger.error("BbidEnabledInterceptor Previous response: ${response?.message() ?: "Unknown Message"}")
                }
            }

            return updatedResponse

        } catch (error: IOException) {
            // Network failures keep propagating to the caller unchanged.
            throw error
        } catch (error: RuntimeException) {
            Logger.error(error, "BbidEnabledInterceptor something error here")

            // Callers get an ordinary 401 response with a plain-text body instead of an exception.
            return Response
                    .Builder()
                    .request(newRequest)
                    .protocol(parseProtocol(newRequest.url()?.scheme()))
                    .code(HttpURLConnection.HTTP_UNAUTHORIZED)
                    .message("Cannot Authenticate Response From Server")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "Cannot Authenticate Response From Server"))
                    .build()
        }
    }

    /**
     * Protocol.valueOf matches only enum constant names, so a null scheme or any non-matching name
     * such as "https" falls back to HTTP_1_1.
     */
    private fun parseProtocol(value: String?): Protocol {
        return try {
            Protocol.valueOf(checkNotNull(value))
        } catch (e: Exception) {
            Protocol.HTTP_1_1
        }
    }

    /**
     * The returned Authenticator shares this interceptor's SigningClient and therefore its current
     * secret.
     */
    fun createCall(): okhttp3.Authenticator {
        return SigningClientAdapter(client)
    }

    private fun Request.renewToken(): Request.Builder {
        Logger.info("BbidEnabledInterceptor Renewing token for request ${url().encodedPath()}")
        val renewedToken = tokenHolder.renewToken().blockingGet()
        client.secret = renewedToken.secret
        return this.newBuilder().addBearer(renewedToken)
    }

    /**
     * header() replaces any X-BBID-Token value already on the request rather than adding a second
     * one.
     */
    private infix fun Request.Builder.addBearer(token: IdsToken) = header("X-BBID-Token", token.token)
}
