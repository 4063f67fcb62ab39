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

/**
 * Session stays null until setSession stores one; getUser returns whatever was last stored.
 */
class WalletManager(context: Application) : WalletUi {
    private val application: Application = context
    val preferences: SharedPreferences
    private var session: Balance? = null
    private var danaUser: Boolean = false

    init {
        WalletLogger.addRenderers(BbmLogRenderer.instance, CrashlyticsRenderer.instance)
        f.a.a_2.a(WalletLogger.instance)
        this.preferences = context.getSharedPreferences("wallet_data_store", 0)
    }

    /**
     * The pending transition is overridden with zero on both sides, so launching shows no
     * animation.
     */
    override fun launch(activity: Activity, requestCode: Int, params: Bundle) {
        activity.startActivityForResult(buildIntent(activity, params), requestCode)
        activity.overridePendingTransition(0, 0)
    }

    /**
     * Unlike the Activity overload, no pending transition is overridden here.
     */
    override fun launch(fragment: android.support.v4.b.l, requestCode: Int, params: Bundle) {
        val ctx: Context = fragment.context
        fragment.startActivityForResult(buildIntent(ctx, params), requestCode)
    }

    override fun getUser(): Balance? {
        return session
    }

    override fun close() {
        accessors.authService.clearAccount()
    }

    /**
     * The auth service is only re-initialised when a partner id is configured; with a null or
     * empty id nothing happens.
     */
    override fun reset() {
        val partnerId = accessors.config.partnerId
        if (!partnerId.isNullOrEmpty()) {
            accessors.authService.init(application, accessors.config.partnerId)
        }
    }

    /**
     * Written to preferences with apply(), so the disk write is asynchronous while the in-memory
     * flag changes at once.
     */
    fun setDanaUser(boolean: Boolean) {
        preferences.edit().putBoolean("is_dana_user_key", boolean).apply()
        this.danaUser = boolean
    }

    /**
     * The credential pair supplies the X-BBID-Token header and the client secret, under the fixed
     * client id "client". isDana only switches responseType between "grant code" and "code".
     */
    fun authorize2(isDana: Boolean): b.b.aa<AuthResponse> {

        val bbidCredentials = getBbidCredentials().a(
                b.b.e.h<Pair<String, String>, b.b.ae<AuthResponse>> {
                    val (bbidToken, bbidSecret) = it as kotlin.Pair<String, String>
                    val responseType = if (isDana) "grant code" else "code"
                    createAuthApi(
                            bbidToken, "client",
                            bbidSecret).authorize((mapOf<String, String>(
                            "responseType" to responseType,
                            "grantVersion" to "",
                            "appId" to "all",
                            "serviceId" to accessors.config.deviceId,
                            "scope" to accessors.config.configDelegate.authScope(),
                            "redirectUri" to accessors.config.baseUrl)))}).a(
                b.b.af<AuthResponse, AuthResponse>(expiredTokenHandler<AuthResponse>()))

        return bbidCredentials
    }

    /**
     * Only HTTP 401 triggers the refresh-and-retry path. Other HTTP codes become
     * TokenServiceException through mapHttpError. BbidTokenFetchingException passes through
     * unchanged, and any other error becomes TokenServiceException("Unknown Error").
     */
    fun <T> expiredTokenHandler(): (b.b.aa<T>) -> b.b.ae<T> = { upstream: b.b.aa<T> ->
        upstream.d(b.b.e.h<Throwable, b.b.ae<T>> {
            when {
                it is BbidTokenFetchingException -> b.b.aa.a<T>(Callable<Throwable> { it })
                (it is HttpException) -> {
                    if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        f.a.a_2.a(TokenExpiredException(it))
                        // refresh the BBID token, then run the original call again
                        accessors.config.idsDelegate.refreshBbidToken().a(upstream)
                    }
                    else b.b.aa.a<T>(Callable<Throwable> { mapHttpError(it) })
                }

                else -> b.b.aa.a<T>(Callable<Throwable> { TokenServiceException("Unknown Error", it) })
            }})
    }

    /**
     * The input must be a Balance or the cast throws. The same object is returned, so downstream
     * still receives the session.
     */
    class StoreSessionFunction(val manager: WalletManager) : b.b.e.h<Any, Any> {
        override fun a(p0: Any?): Any {
            val session = p0 as Balance
            setSession(manager, session)
            return session
        }
    }

    /**
     * The persisted Dana flag is cleared before the account is cleared.
     */
    class LogoutAction(val manager: WalletManager) : b.b.e.a_2 {
        override fun a() {
            manager.setDanaUser(false)
            accessors.authService.clearAccount()
        }
    }

    interface AuthApi {

        @GET("/v2/users/authorize")
        fun authorize(@QueryMap params: Map<String, String>): b.b.aa<AuthResponse>

        @POST("/v2/users/revoke")
        fun revoke(@QueryMap params: Map<String, String>): b.b.b_2
    }

    /**
     * The input must be a Pair of token and secret, in that order, or the destructuring cast
     * throws.
     */
    class RevokeFunction(val manager: WalletManager) : b.b.e.h<Any, Any> {
        override fun a(p0: Any?): Any {
            val (bbidToken, bbidSecret) = p0 as kotlin.Pair<String, String>
            val revoke = createAuthApi(
                    bbidToken, "client",
                    bbidSecret).revoke((mapOf<String, String>(
                    "grantVersion" to "1",
                    "revokeGrant" to "true",
                    "service" to accessors.config.deviceId)))
            // complete the revoke call into a single emitting a placeholder value
            val supplier: Callable<Any> = EmptyObjectCallable
            b.b.f.b.b_2.a(supplier, "completionValueSupplier is null")
            return b.b.i.a_2.a(b.b.f.e.a.t(revoke, supplier))
        }
    }

    /**
     * Every property access calls WalletFactory.getComponent() again; nothing is cached here.
     */
    object ServiceLocator {
        val manager: WalletManager
            get() = WalletFactory.getComponent().walletManager()

        val tracker: EventTracker
            get() = WalletFactory.getComponent().eventTracker()

        val config: WalletConfig
            get() = WalletFactory.getComponent().walletConfig()

        val authService: DanaGateway
            get() = WalletFactory.getComponent().danaGateway()

        val util: WalletUtils
            get() = WalletFactory.getComponent().walletUtils()
    }

    companion object {
        private val accessors = ServiceLocator

        private fun buildIntent(context: Context, bundle: Bundle): Intent {
            bundle.putBoolean(
                    "SHOULD_COLLECT_PHONE_NUMBER", accessors.config.configDelegate.shouldCollectPhoneNumber())
            return Intent(context, WalletHomeActivity::class.java).putExtras(bundle).addFlags(65536)
        }

        fun setSession(manager: WalletManager, balance: Balance) {
            manager.session = balance
        }

        fun openUrl(activity: Activity, url: String) {
            accessors.authService.openContainer(activity, url)
        }


        private object EmptyObjectCallable : Callable<Any> {
            override fun call(): Any {
                return Any()
            }
        }

        /**
         * Every failure must be an IdsFailure, or the cast throws ClassCastException instead of
         * mapping the error.
         */
        private object BbidFailureMapper : b.b.e.h<Throwable, b.b.ae<Pair<String, String>>> {
            override fun a(p0: Throwable): b.b.ae<Pair<String, String>> {
                p0 as IdsFailure
                return b.b.aa.a<Pair<String, String>>(BbidTokenFetchingException("${p0.result} ${p0.info}"))

            }
        }

        private object UserPropertiesFailureMapper : b.b.e.h<Throwable, b.b.ae<String>> {
            override fun a(p0: Throwable): b.b.ae<String> {
                p0 as IdsFailure
                return b.b.aa.a<String>(IdsUserPropertiesException("${p0.result} ${p0.info}"))
            }
        }

        /**
         * Each call builds a new client and Retrofit instance. The header values for client info
         * and locale are read from config on every request, not once at build time.
         */
        fun createAuthApi(bbidToken: String, clientId: String, clientSecret: String): AuthApi {
            val logging = d.b.a_2(WalletLogger.instance as d.b.a_2.b_2)
            val level = d.b.a_2.a_3.BASIC
            if (level == null) {
                throw NullPointerException("level == null. Use Level.NONE instead.")
            }
            logging.a = level
            val client = d.x.a_2()
                    .addInterceptor(com.burgstaller.okhttp.AuthenticationCacheInterceptor(ConcurrentHashMap()))
                    .authenticator(com.burgstaller.okhttp.digest.DigestAuthenticator(com.burgstaller.okhttp.digest.Credentials(clientId, clientSecret)))
                    .a(object : d.u {
                        override fun a(chain: d.u.a_2): d.ac {
                            val request = chain.a().a().b("X-BBID-Token", bbidToken).b("X-BBMServices-Client", accessors.config.clientInfo).b("Accept-Language", accessors.config.locale).a()
                            return chain.a(request)
                        }
                    })
                    .a(logging)
            val retrofit = Retrofit.Builder()
                    .baseUrl(accessors.config.appVersion)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client.a())
                    .build()
            return retrofit.create(AuthApi::class.java)
        }

        fun getBbidCredentials(): b.b.aa<Pair<String, String>> {
            return accessors.config.idsDelegate.fetchBbidCredentials().d(BbidFailureMapper)
        }

        fun getBbidToken2(): b.b.aa<String> {
            return accessors.config.idsDelegate.fetchUserProperties().d(UserPropertiesFailureMapper)
        }

        /**
         * The number is sent as countryCode-phoneNumber, e.g. "62" and "8123" give "62-8123".
         */
        fun sendSmsCode(countryCode: String, phoneNumber: String): b.b.b_2 {
            return accessors.config.idsDelegate.requestSmsCode("$countryCode-$phoneNumber").a(SendSmsFailureMapper)
        }

        fun verifySmsCode(countryCode: String, phoneNumber: String, code: String): b.b.b_2 {
            return accessors.config.idsDelegate.verifySmsCode("$countryCode-$phoneNumber", code).a(VerifySmsFailureMapper)
        }


        /**
         * The numeric result is turned into a string with "" + result.
         */
        private object SendSmsFailureMapper : b.b.e.h<Throwable, b.b.b_2> {
            override fun a(p0: Throwable): b.b.b_2 {
                p0 as IdsFailure
                return b.b.b_2.a(SMSFlowException(p0.info, "" + p0.result))
            }
        }

        private object VerifySmsFailureMapper : b.b.e.h<Throwable, b.b.b_2> {
            override fun a(p0: Throwable): b.b.b_2 {
                p0 as IdsFailure
                return b.b.b_2.a(SMSFlowException(p0.info, "" + p0.result))
            }
        }

        fun mapHttpError(e: HttpException): Throwable {
            return buildTokenException(e)
        }

        /**
         * The message ends up in one of three forms. It stays "Unknown Error" only if reading the
         * status code throws. Otherwise it is the status code alone, e.g. "401". With a JSON error
         * body it becomes code plus the body's "error" field, e.g. "400 invalid_grant".
         */
        private fun buildTokenException(e: HttpException): Throwable {
            var message = "Unknown Error"
            try {
                val errorBody = e.response().errorBody()
                message = e.response().code().toString()
                // The content type's two parts joined with '/' must equal "application/json"
                // exactly; a missing content type yields "null/null" and is skipped.
                if (errorBody != null && "application/json" == errorBody.contentType()?.a.toString() + '/' + errorBody.contentType()?.b) {
                    val err = JSONObject(errorBody.string())
                    message = e.response().code().toString() + " " + err.getString("error")
                }
            } catch (ignored: Throwable) {
                // keep the message built so far
            }
            return TokenServiceException(message, e)
        }
    }
}
