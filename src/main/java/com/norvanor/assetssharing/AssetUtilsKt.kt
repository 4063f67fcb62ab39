/*
 * Shared helpers for the upload classes: a retry predicate, a factory for the bearer-authenticated
 * Retrofit service, the blocking PUT of a file, and a MIME type guess. The PUT reports HTTP
 * failures as retrofit HttpException so that the retry predicate can judge them by status code.
 */
package com.norvanor.assetssharing

import com.norvanor.assetssharing.error.AssetSharingException
import com.norvanor.assetssharing.responses.DirectUploadUrl
import com.norvanor.assetssharing.token.IdsFailure
import com.norvanor.http.createLoggingClient
import com.norvanor.http.newClientBuilder
import com.norvanor.util.image.ImageUtil
import io.reactivex.Completable
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException

/**
 * Retries only while i is below 5, and only for HTTP 401 or 503, any IOException, or IdsFailure.
 * For example, with a 503, i = 4 retries and i = 5 stops. Other HTTP codes and other throwables
 * are never retried.
 */
internal fun shouldRetryHttpRequest(i: Int, throwable: Throwable): Boolean {
    var error: Throwable? = throwable
    while (true) {
        when (error) {
            is HttpException -> {
                return i < 5 && setOf(401, 503)
                        .contains(error.code())
            }
            is IOException -> {
                return i < 5
            }
            is IdsFailure -> {
                return i < 5
            }
            // Wrapped failures are judged by their cause; a missing cause is not retried
            is AssetSharingException -> {
                error = error.cause
            }
            else -> return false
        }
    }
}

internal fun createAssetServiceApi(token: String): AssetServiceApi {
    val client = newClientBuilder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build()) }
            .createLoggingClient()

    return Retrofit.Builder()
            .baseUrl(com.norvanor.injection.NetworkModule.serverAddress("https://www.assets.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(AssetServiceApi::class.java)
}

/**
 * The request runs synchronously, so subscribing blocks the subscribing thread until the response
 * arrives.
 */
internal fun createUploadCompletable(filePath: String, crc32c: ByteArray, mimeType: String, uploadUrl: DirectUploadUrl?): Completable = Completable.create {
    if (uploadUrl != null) {
        val file = File(filePath)
        val body = RequestBody.create(MediaType.parse(mimeType), file)
        val request = Request.Builder().url(uploadUrl.directUploadUrl)
                .header("x-goog-hash", "crc32c=${Crc32cUtils.toBase64(crc32c)}")
                .method("PUT", body)
                .build()

        // use closes the response on both the success and the failure branch.
        newClientBuilder().createLoggingClient().newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                it.onComplete()
            } else {
                it.onError(HttpException(Response.error<String>(response.code(), response.body())))
            }
        }
    } else {
        // A plain Throwable falls to shouldRetryHttpRequest's else branch, so a missing URL is
        // never retried.
        it.onError(Throwable("Cannot Found URL when uploading $filePath (${Crc32cUtils.toHex(crc32c)})"))
    }
}

/**
 * A file that is not an animated GIF, or any RuntimeException while inspecting the file, gives
 * image/jpeg.
 */
internal fun getMimeType(path: String) = try {
    if (ImageUtil.isAnimatedGifFile(path)) {
        "image/gif"
    } else {
        "image/jpeg"
    }
} catch (e: RuntimeException) {
    "image/jpeg"
}
