/*
 * Builds a Retrofit TimelineApi from a remotely configured base url and a cached ID token, and
 * holds paging links. api is a cached Single, so the client is built on first subscription and
 * then shared. Setting the url to a new value, or replacing the token, swaps in a fresh Single.
 * The client adds digest authentication using the token's secret, plus a token interceptor whose
 * callback refetches the token, which in turn rebuilds api.
 */
package com.norvanor.timeline

import com.norvanor.assetssharing.BbidTokenInterceptor
import com.norvanor.assetssharing.token.IdsToken
import com.norvanor.chat.BbmdsModel
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.http.createLoggingClient
import com.norvanor.http.newClientBuilder
import com.norvanor.timeline.model.Link
import com.norvanor.timeline.model.TimelineEvent
import com.google.gson.GsonBuilder
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlin.properties.Delegates

class TimelineRepository(
    private val bbmds: BbmdsModel,
    private val remoteConfig: RemoteConfig,
    private val token: Provider<Single<IdsToken>>
) {
    /**
     * Assigning an equal value does nothing; only a changed url rebuilds api.
     */
    private var timelineFqdn: String? by Delegates.observable(
        remoteConfig.getString("global_fqdn_timeline_url_prefix")
    ) { _, old, new ->
        if (old != new) {
            api = createApi()
        }
    }

    /**
     * cache() shares one token fetch among all subscribers; every assignment rebuilds api, even
     * one of an equal value.
     */
    private var idsToken: Single<IdsToken> by Delegates.observable(
        token.get().cache()
    ) { _, _, _ ->
        api = createApi()
    }

    lateinit var api: Single<TimelineApi>

    /**
     * Must come after both delegate declarations, because createApi reads them and property
     * initializers run in declaration order.
     */
    init {
        api = createApi()
    }

    var items: List<Link>? = emptyList()

    fun getNextPageToken(): String {
        // singleOrNull yields null when zero or several links have rel "next page", so both cases,
        // and null items, return "".
        return items?.singleOrNull { it.rel == "next page" }?.url ?: ""
    }

    fun refreshFqdn() {
        timelineFqdn = remoteConfig.getString("global_fqdn_timeline_url_prefix")
    }

    private fun createApi(): Single<TimelineApi> {
        // Read at call time, so a later url change takes effect only through a newly built Single.
        val fqdn: String = timelineFqdn ?: ""
        return idsToken
            .map { token ->
                val baseUrl = checkNotNull(fqdn) { "Timeline Fqdn Invalid" }
                val gson = GsonBuilder()
                    .registerTypeAdapter(TimelineEvent::class.java, TimelineStatusDeserializer())
                    .create()
                val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(newClientBuilder()
                        .authenticator(com.burgstaller.okhttp.CachingAuthenticatorDecorator(com.burgstaller.okhttp.digest.DigestAuthenticator(com.burgstaller.okhttp.digest.Credentials("bbm", token.secret)), ConcurrentHashMap<String, com.burgstaller.okhttp.digest.CachingAuthenticator>()))
                        .addInterceptor(com.burgstaller.okhttp.AuthenticationCacheInterceptor(ConcurrentHashMap<String, com.burgstaller.okhttp.digest.CachingAuthenticator>()))
                        .addInterceptor(BbidTokenInterceptor(token) { idsToken = this@TimelineRepository.token.get().cache() })
                        .retryOnConnectionFailure(true)
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .createLoggingClient()
                    )
                    .build()
                return@map retrofit.create(TimelineApi::class.java)
            }.cache()
    }
}
