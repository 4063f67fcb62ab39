/*
 * Wraps the wallet's Android entry points and its authorization calls. It holds the signed-in
 * Balance and a small preference store, and launches WalletHomeActivity with a bundle built by
 * buildIntent. The network chains work in three steps: a token and secret pair comes from
 * idsDelegate, a Retrofit AuthApi built by createAuthApi makes the authorize or revoke call, and
 * failures are mapped into wallet exception types. All other dependencies come through
 * ServiceLocator, which reads WalletFactory.walletComponent on every access, so that component
 * must exist before any method that touches accessors runs.
 */
package com.norvanor.wallet

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.wallet.auth.AuthResponse
import com.norvanor.wallet.auth.Balance
import com.norvanor.wallet.auth.WalletHomeActivity
import com.norvanor.wallet.exception.BbidTokenFetchingException
import com.norvanor.wallet.exception.IdsFailure
import com.norvanor.wallet.exception.IdsUserPropertiesException
import com.norvanor.wallet.exception.SMSFlowException
import com.norvanor.wallet.exception.TokenExpiredException
import com.norvanor.wallet.exception.TokenServiceException
import com.norvanor.wallet.util.WalletUtils
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

class WalletManager(context: Application) : WalletUi {
    private val application: Application = context
    /**
     * Opened as "wallet_data_store" with mode 0, which is Context.MODE_PRIVATE.
     */
    val preferences: SharedPreferences
    /**
     * Null until setSession stores a Balance; getUser returns it as is, and close and reset leave
     * it untouched.
     */
    private var session: Balance? = null
    /**
     * Starts false on every construction; setDanaUser updates it together with the stored flag.
     */
    private var danaUser: Boolean = false

    init {
        // Renderers are added before WalletLogger is planted as a Timber tree, so they are in
        // place for the first log call.
        WalletLogger.addRenderers(BbmLogRenderer, CrashlyticsRenderer)
        timber.log.Timber.plant(WalletLogger)
        this.preferences = context.getSharedPreferences("wallet_data_store", 0)
    }

    override fun launch(activity: Activity, requestCode: Int, params: Bundle?) {
        activity.startActivityForResult(buildIntent(activity, params), requestCode)
        // Passing 0 for both animations, together with FLAG_ACTIVITY_NO_ANIMATION set in
        // buildIntent, makes the activity appear without a transition.
        activity.overridePendingTransition(0, 0)
    }

    override fun launch(fragment: android.support.v4.app.Fragment, requestCode: Int, params: Bundle?) {
        // Throws NullPointerException if the fragment is not attached to a context.
        val ctx: Context = fragment.context!!
        fragment.startActivityForResult(buildIntent(ctx, params), requestCode)
    }

    override fun getUser(): Balance? {
        return session
    }

    override fun close() {
        accessors.authService.clearAccount()
    }

    override fun reset() {
        val partnerId = accessors.config.partnerId
        // Re-initialises the gateway only when partnerId is non-null and non-empty; otherwise
        // reset does nothing.
        if (!partnerId.isNullOrEmpty()) {
            accessors.authService.init(application, accessors.config.partnerId)
        }
    }

    fun setDanaUser(boolean: Boolean) {
        // apply() writes to disk asynchronously, but the in-memory field is updated straight away.
        preferences.edit().putBoolean("is_dana_user_key", boolean).apply()
        this.danaUser = boolean
    }

    /**
     * Builds a Single that first fetches the token and secret pair, then calls the authorize
     * endpoint, with every error from either step routed through expiredTokenHandler. Example:
     * isDana true sends responseType "grant code", and false sends "code".
     */
    fun authorize2(isDana: Boolean): io.reactivex.Single<AuthResponse> {

        val bbidCredentials = getBbidCredentials().flatMap(
                io.reactivex.functions.Function<Pair<String, String>, io.reactivex.SingleSource<AuthResponse>> {
                    // The first element is used as the X-BBID-Token header and the second as the
                    // digest password for client id "client".
                    val (bbidToken, bbidSecret) = it as kotlin.Pair<String, String>
                    val responseType = if (isDana) "grant code" else "code"
                    createAuthApi(
                            bbidToken, "client",
                            bbidSecret).authorize((mapOf<String, String>(
                            "responseType" to responseType,
                            "grantVersion" to "",
                            "appId" to "all",
                            "serviceId" to accessors.config.deviceId,
                            "scope" to accessors.config.configDelegate.getMerchantId(),
                            "redirectUri" to accessors.config.baseUrl)))}).compose(
                io.reactivex.SingleTransformer<AuthResponse, AuthResponse>(expiredTokenHandler<AuthResponse>()))

        return bbidCredentials
    }

    /**
     * Maps errors from an upstream Single. BbidTokenFetchingException is re-emitted unchanged. An
     * HTTP 401 logs a TokenExpiredException, runs idsDelegate.logout() and then resubscribes to
     * the whole upstream, including the credential fetch. Other HTTP codes go through
     * mapHttpError, and any other Throwable becomes TokenServiceException("Unknown Error"). The
     * retried upstream has no handler attached, so a second failure reaches the subscriber
     * unmapped.
     */
    fun <T> expiredTokenHandler(): (io.reactivex.Single<T>) -> io.reactivex.SingleSource<T> = { upstream: io.reactivex.Single<T> ->
        upstream.onErrorResumeNext(io.reactivex.functions.Function<Throwable, io.reactivex.SingleSource<T>> {
            when {
                it is BbidTokenFetchingException -> io.reactivex.Single.error<T>(Callable<Throwable> { it })
                (it is HttpException) -> {
                    // Example: a 401 response triggers the retry, while a 500 response is turned
                    // into a TokenServiceException with a message such as "500".
                    if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        timber.log.Timber.e(TokenExpiredException(it))
                        // refresh the BBID token, then run the original call again
                        accessors.config.idsDelegate.logout().andThen(upstream)
                    }
                    else io.reactivex.Single.error<T>(Callable<Throwable> { mapHttpError(it) })
                }

                else -> io.reactivex.Single.error<T>(Callable<Throwable> { TokenServiceException("Unknown Error", it) })
            }})
    }

    /**
     * Meant as a map step: it casts the value to Balance, so any other type throws
     * ClassCastException. It stores the Balance on the manager and passes it on unchanged.
     */
    class StoreSessionFunction(val manager: WalletManager) : io.reactivex.functions.Function<Any, Any> {
        override fun apply(balance: Any): Any {
            val session = balance as Balance
            setSession(manager, session)
            return session
        }
    }

    /**
     * Clears the flag both in preferences and in memory before clearing the gateway account.
     */
    class LogoutAction(val manager: WalletManager) : io.reactivex.functions.Action {
        override fun run() {
            manager.setDanaUser(false)
            accessors.authService.clearAccount()
        }
    }

    /**
     * Both calls send their parameters as query strings, the POST included. The paths are resolved
     * against the base URL given in createAuthApi.
     */
    interface AuthApi {

        @GET("/v2/users/authorize")
        fun authorize(@QueryMap params: Map<String, String>): io.reactivex.Single<AuthResponse>

        @POST("/v2/users/revoke")
        fun revoke(@QueryMap params: Map<String, String>): io.reactivex.Completable
    }

    /**
     * Takes the pair emitted by getBbidCredentials and posts a revoke for this device id. It turns
     * the resulting Completable into a Single that emits a fresh Any on completion, so it fits a
     * Function<Any, Any> step.
     */
    class RevokeFunction(val manager: WalletManager) : io.reactivex.functions.Function<Any, Any> {
        override fun apply(credentials: Any): Any {
            val (bbidToken, bbidSecret) = credentials as kotlin.Pair<String, String>
            val revoke = createAuthApi(
                    bbidToken, "client",
                    bbidSecret).revoke((mapOf<String, String>(
                    "grantVersion" to "1",
                    "revokeGrant" to "true",
                    "service" to accessors.config.deviceId)))
            // complete the revoke call into a single emitting a placeholder value
            val supplier: Callable<Any> = EmptyObjectCallable
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(supplier, "completionValueSupplier is null")
            return revoke.toSingle(supplier)
        }
    }

    /**
     * Each property calls WalletFactory.walletComponent again on every read; nothing is cached
     * here.
     */
    object ServiceLocator {
        val manager: WalletManager
            get() = WalletFactory.walletComponent.getWalletManager()

        val tracker: EventTracker
            get() = WalletFactory.walletComponent.getTracker()

        val config: WalletConfig
            get() = WalletFactory.walletComponent.getConfig()

        val authService: DanaGateway
            get() = WalletFactory.walletComponent.getGateway()

        val util: WalletUtils
            get() = WalletFactory.walletComponent.getUtils()
    }

    companion object {
        val accessors = ServiceLocator

        @JvmStatic fun getManager(): WalletManager = accessors.manager

        @JvmStatic fun getConfig(): WalletConfig = accessors.config

        @JvmStatic fun getTracker(): EventTracker = accessors.tracker

        private fun buildIntent(context: Context, params: Bundle?): Intent {
            // When params is given, that same Bundle receives the extra, so the caller's bundle is
            // changed in place.
            val bundle = params ?: Bundle()
            bundle.putBoolean(
                    "SHOULD_COLLECT_PHONE_NUMBER", accessors.config.configDelegate.isSandbox())
            return Intent(context, WalletHomeActivity::class.java).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }

        /**
         * Sets the private session field directly, since companion code can reach private members
         * of WalletManager.
         */
        fun setSession(manager: WalletManager, balance: Balance) {
            manager.session = balance
        }

        fun openUrl(activity: Activity, url: String) {
            accessors.authService.openContainer(activity, url)
        }


        /**
         * Returns a new Any on every call and serves as the completion value in RevokeFunction.
         */
        private object EmptyObjectCallable : Callable<Any> {
            override fun call(): Any {
                return Any()
            }
        }

        /**
         * Expects an IdsFailure; any other Throwable makes the cast throw instead. Example: result
         * 3 and info "denied" produce the message "3 denied".
         */
        private object BbidFailureMapper : io.reactivex.functions.Function<Throwable, io.reactivex.SingleSource<Pair<String, String>>> {
            override fun apply(failure: Throwable): io.reactivex.SingleSource<Pair<String, String>> {
                failure as IdsFailure
                return io.reactivex.Single.error<Pair<String, String>>(BbidTokenFetchingException("${failure.result} ${failure.info}"))

            }
        }

        /**
         * Same mapping as BbidFailureMapper, but raises IdsUserPropertiesException for
         * getBbidToken2.
         */
        private object UserPropertiesFailureMapper : io.reactivex.functions.Function<Throwable, io.reactivex.SingleSource<String>> {
            override fun apply(failure: Throwable): io.reactivex.SingleSource<String> {
                failure as IdsFailure
                return io.reactivex.Single.error<String>(IdsUserPropertiesException("${failure.result} ${failure.info}"))
            }
        }

        /**
         * Builds a new OkHttp client and Retrofit instance on every call. The digest authenticator
         * answers 401 challenges with clientId and clientSecret. The cache interceptor reuses the
         * digest for later requests through a new map, so nothing is shared between the AuthApi
         * instances returned. Application interceptors run in the order added: cache, then
         * headers, then BASIC logging.
         */
        fun createAuthApi(bbidToken: String, clientId: String, clientSecret: String): AuthApi {
            val logging = okhttp3.logging.HttpLoggingInterceptor(WalletLogger as okhttp3.logging.HttpLoggingInterceptor.Logger)
            val level = okhttp3.logging.HttpLoggingInterceptor.Level.BASIC
            if (level == null) {
                throw NullPointerException("level == null. Use Level.NONE instead.")
            }
            logging.setLevel(level)
            val client = okhttp3.OkHttpClient.Builder()
                    .addInterceptor(com.burgstaller.okhttp.AuthenticationCacheInterceptor(ConcurrentHashMap()))
                    .authenticator(com.burgstaller.okhttp.digest.DigestAuthenticator(com.burgstaller.okhttp.digest.Credentials(clientId, clientSecret)))
                    .addInterceptor(object : okhttp3.Interceptor {
                        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
                            // Client info and locale are read from config on each request, so a
                            // config change affects requests made later through the same AuthApi.
                            val request = chain.request().newBuilder().addHeader("X-BBID-Token", bbidToken).addHeader("X-BBMServices-Client", accessors.config.clientInfo).addHeader("Accept-Language", accessors.config.locale).build()
                            return chain.proceed(request)
                        }
                    })
                    .addInterceptor(logging)
            // Gson parses AuthResponse, and the RxJava2 adapter lets AuthApi return Single and
            // Completable.
            val retrofit = Retrofit.Builder()
                    .baseUrl(accessors.config.appVersion)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client.build())
                    .build()
            return retrofit.create(AuthApi::class.java)
        }

        fun getBbidCredentials(): io.reactivex.Single<Pair<String, String>> {
            // Emits the (token, secret) pair used by authorize2 and RevokeFunction; failures
            // become BbidTokenFetchingException.
            return accessors.config.idsDelegate.getIdPairs().onErrorResumeNext(BbidFailureMapper)
        }

        fun getBbidToken2(): io.reactivex.Single<String> {
            return accessors.config.idsDelegate.getUserId().onErrorResumeNext(UserPropertiesFailureMapper)
        }

        fun sendSmsCode(countryCode: String, phoneNumber: String): io.reactivex.Completable {
            // Joins the parts with a hyphen; for example, "44" and "7000" give "44-7000".
            return accessors.config.idsDelegate.registerDevice("$countryCode-$phoneNumber").onErrorResumeNext(SendSmsFailureMapper)
        }

        fun verifySmsCode(countryCode: String, phoneNumber: String, code: String): io.reactivex.Completable {
            // Uses the same joined number as sendSmsCode, so both calls refer to the same device
            // registration.
            return accessors.config.idsDelegate.linkAccount("$countryCode-$phoneNumber", code).onErrorResumeNext(VerifySmsFailureMapper)
        }


        private object SendSmsFailureMapper : io.reactivex.functions.Function<Throwable, io.reactivex.Completable> {
            override fun apply(failure: Throwable): io.reactivex.Completable {
                failure as IdsFailure
                // SMSFlowException receives info first and the result as a string second.
                return io.reactivex.Completable.error(SMSFlowException(failure.info, "" + failure.result))
            }
        }

        private object VerifySmsFailureMapper : io.reactivex.functions.Function<Throwable, io.reactivex.Completable> {
            override fun apply(failure: Throwable): io.reactivex.Completable {
                failure as IdsFailure
                return io.reactivex.Completable.error(SMSFlowException(failure.info, "" + failure.result))
            }
        }

        /**
         * Used by expiredTokenHandler for non-401 HTTP errors.
         */
        fun mapHttpError(e: HttpException): Throwable {
            return buildTokenException(e)
        }

        /**
         * Builds the message step by step. It starts as "Unknown Error", becomes the status code
         * such as "400", and with a JSON body {"error":"invalid_grant"} becomes "400
         * invalid_grant". Any exception along the way, such as a null response, a missing "error"
         * key or invalid JSON, keeps the message built up to that point.
         */
        private fun buildTokenException(e: HttpException): Throwable {
            var message = "Unknown Error"
            try {
                val errorBody = e.response()!!.errorBody()
                message = e.response()!!.code().toString()
                // Only type and subtype are compared, so "application/json; charset=utf-8" still
                // matches, while a missing content type gives "null/null" and is skipped.
                if (errorBody != null && "application/json" == errorBody.contentType()?.type() + '/' + errorBody.contentType()?.subtype()) {
                    val err = JSONObject(errorBody.string())
                    message = e.response()!!.code().toString() + " " + err.getString("error")
                }
            } catch (ignored: Throwable) {
                // keep the message built so far
            }
            // Keeps the HttpException as the cause, so the status and response stay reachable.
            return TokenServiceException(message, e)
        }
    }
}
