/*
 * Acts as a static client for an identity service: it keeps shared state in static fields and
 * exposes entry points that either answer from local storage or the token cache, or send
 * HMAC-signed HTTPS form POSTs to an authorization service. init_with_ecosystem must run first,
 * because it creates storage, the token cache, the blocked-token list, the User-Agent and the
 * pinned trust manager factory that every later call reads. Asynchronous calls queue a task on one
 * worker thread and report through callbacks; cache and phone calls run on the caller's thread and
 * return codes. Interactive flows hand work to the main looper and block the worker until the UI
 * answers, and one semaphore limits these flows to one at a time.
 */
package com.garrobex.ids;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

/**
 * All members are static and the constructor is private, so the class is never instantiated. Most
 * fields stay null until init_with_ecosystem, and request methods dereference them without
 * checking.
 */
public class IDS {
	//static refs
    static BBIDStorage storage;
    /**
     * Root of every request URL. The server URL option sets it, and the ecosystem option reaches
     * that option through configureClient. refreshBaseUri can replace it later. Paths such as
     * refreshToken, confirmEmail, version and secphone are appended to it per request.
     */
    static Uri baseUri;
    /**
     * Derived from the client id in applyOption and sent as the redirect_uri field in each signed
     * POST body, so it is covered by the request signature.
     */
    static String redirectUri;
    /**
     * Built once in init_with_ecosystem from native version strings, device build fields and the
     * app version, then set on every HTTPS connection.
     */
    static String userAgent;
    /**
     * Application context captured by init_with_ecosystem; doChallenge and cancelChallengeInternal
     * read it.
     */
    static Context context;
    /**
     * Read by doChallenge when it launches the login challenge. setActivityContext passes a
     * context and flags to an ActivityContextTask queued on the worker thread.
     */
    static Context activityContext;
    /**
     * Flags passed to LoginActivity.startChallenge together with activityContext.
     */
    static int activityFlags;
    
    // Ecosystem string
    private static String ecosystem;
    /**
     * Invoked only from doPingServer when the TLS handshake throws SSLHandshakeException. If it is
     * null, nothing is reported beyond the log.
     */
    private static IDSCertRelatedExceptionCallback certRelatedExceptionCallback; 
   
    /**
     * A single thread runs every queued task one at a time in submission order. Tasks such as
     * challenges and manage identity block this thread while they wait for the UI, so any task
     * queued behind them, including get token and get properties, waits as well.
     */
    private static final ExecutorService workerExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("IDS-worker"));
    /**
     * One permit shared by the auth-user challenge and manage identity. tryAcquire runs on the
     * caller's thread, and the worker task's finally block releases the permit, so a second flow
     * is refused with 50160 while one is pending.
     */
    static final Semaphore challengeSemaphore = new Semaphore(1);
    
    /**
     * Set to true only as the last step of init_with_ecosystem. It makes later init calls no-ops
     * and gates refreshBaseUri and the phone flows.
     */
    private static boolean initialized = false;
    
    // Ecosystem strings
    public static final String IDS_ECOSYSTEM_DEV = "dev";
    public static final String IDS_ECOSYSTEM_BETA = "beta";
    public static final String IDS_ECOSYSTEM_BBM_STAGING = "bbm-staging";
    public static final String IDS_ECOSYSTEM_INTEGRATION = "integration";
    public static final String IDS_ECOSYSTEM_STR = "str";
    public static final String IDS_ECOSYSTEM_STAGING = "staging";
    /**
     * applyOption and init_with_ecosystem also accept "eval", which has no constant here.
     * init_with_ecosystem falls back to production for any other unknown value.
     */
    public static final String IDS_ECOSYSTEM_PRODUCTION = "production";
    
    // result
	public static final String IDS_INFO_NOT_INIT = "Not initialized";
	/**
	 * Passed as failure info when pingServer returns -2 and on every trust failure in
	 * doVerifyEmail.
	 */
	public static final String IDS_INFO_CA_FAIL = "CA trust cannot be established";
	public static final String IDS_INFO_CONN_FAIL = "No Connection";
	
	
	// Static consts
	public static final String IDS_INTENT_CALLER_BBM_UI 			= "IDS_ACTIVITY_CALLER_BBM_UI";
	public static final String IDS_INTENT_EXTRA_CALLER 				= "IDS_ACTIVITY_INTENT_CALLER";
	public static final String IDS_INTENT_EXTRA_BBM_BG 				= "IDS_ACTIVITY_BBM_BG";
	public static final String IDS_INTENT_EXTRA_BBM_IMG 			= "IDS_ACTIVITY_BBM_IMG";
	public static final String IDS_INTENT_EXTRA_BBM_IMG_ANIM		= "IDS_ACTIVITY_BBM_IMG_ANIM";
	public static final String IDS_INTENT_EXTRA_BBM_SPINNER			= "IDS_ACTIVITY_BBM_SPINNER";
	public static final String IDS_INTENT_EXTRA_BBM_SPINNER_DELAY 	= "IDS_ACTIVITY_BBM_SPINNER_DELAY";
	public static final String IDS_INTENT_EXTRA_SUCCESS_CB_INTENT 	= "IDS_SUCCESS_CB_INTENT";
	public static final String IDS_INTENT_EXTRA_FAILURE_CB_INTENT 	= "IDS_FAILURE_CB_INTENT";
	public static final String IDS_INTENT_EXTRA_CHALLENGE_BACKPRESS_CB_INTENT 	= "IDS_CHALLENGE_BACKPRESS_CB_INTENT";
	public static final String IDS_INTENT_EXTRA_INFO_S				= "IDS_ACTIVTY_INFO";	// String return value
	public static final String IDS_INTENT_EXTRA_RESULT_I			= "IDS_ACTIVTY_RESULT"; // Int return value
	
	//IDS enums
	public static final int IDS_OPT_GUI_ALLOWED		= 0;
	/**
	 * applyOption handles only verbosity, client id, server URL and ecosystem. IDS_OPT_GUI_ALLOWED
	 * (0) and IDS_OPT_GROUP_ID (1) reach its default branch and return -1.
	 */
	public static final int IDS_OPT_GROUP_ID		= 1;
	public static final int IDS_OPT_VERBOSITY		= 2;
	public static final int IDS_OPT_CLIENT_ID		= 3;
	public static final int IDS_OPT_SERVER_URL		= 4;
	public static final int IDS_OPT_ECOSYSTEM		= 5;
	
	/**
	 * The only typeReq that submitManageIdentity accepts; any other value is reported with 50006.
	 */
	public static final int IDS_BBID_LAUNCH_EDIT 			= 0;
	
	/**
	 * Values for challenge_type in dispatchChallenge. Only IDS_BBID_AUTH_USER takes the challenge
	 * semaphore.
	 */
	public static final int IDS_BBID_AUTH_USER 				= 0;
	public static final int IDS_BBID_TRIGGER_EMAIL_CONF 	= 1;
	
	public static final int IDS_BBID_LEVEL_AUTH_OFFLINE		= 0;
	public static final int IDS_BBID_LEVEL_AUTH_ONLINE		= 1;
	
	/**
	 * Values for the flags argument of ids_register_notifier; any other value returns -1.
	 */
	public static final int IDS_NOTIFY_START				= 0;
	public static final int IDS_NOTIFY_STOP					= 1;
	
	public static final int IDS_IDENTITY_CHANGE_NOTIFY		= 0;
	
	// IDS client IDs
	public static final String IDS_CLIENT_TEST			= "ids_client_test";
	public static final String IDS_CLIENT_TEST2			= "ids_client_test2";
	public static final String IDS_CLIENT_BBM_UI			= "ids_client_bbmui";
	public static final String IDS_CLIENT_BBM_CORE		= "ids_client_bbmcore";
	public static final String IDS_CLIENT_ICEBERG		= "ids_client_iceberg";
	public static final String IDS_CLIENT_PLATFORM		= "ids_client_platform";
	
	/**
	 * Created at init from values read from storage. Callers treat a nonzero result from its
	 * checks as a refusal and pass that value or a mapped code to the failure callback.
	 */
	static BlockedTokenList blockedTokenList = null;
	
	/**
	 * The instance is used as the monitor around the static TokenTempCache calls. Until init
	 * creates it, synchronized (tokenCache) throws NullPointerException, and
	 * flushAllCachedUserData takes its storage-only path.
	 */
	static TokenTempCache tokenCache = null;
	/**
	 * Stays null unless setupCaPinning verified and loaded the bundled CA file. Every HTTPS path
	 * checks it and fails without sending when it is null: doAzRequest and doVerifyEmail report
	 * 50012, doPingServer returns -2 and the SMS flow returns 50012.
	 */
	static TrustManagerFactory trustManagerFactory = null;
	
	// connect and read timeout in milliseconds
	static int requestTimeoutMs = 60000;
	
	// allowed length range of the secure phone password
	private static int minPasswordLength = 6;
	/**
	 * ids_add_secondary_phone checks the trimmed length against 6..20. For example, "  abcde  "
	 * trims to 5 characters and is rejected, while a 20-character password passes.
	 */
	private static int maxPasswordLength = 20;

	public static final String TLS12 = "TLSv1.2";
	
	private IDS() {
	}
	
	/**
	Returns true if IDS is initialized
	
	*/
	public static boolean isInitialized(){
		return initialized;
	}
	
	/**
	 * doPingServer calls this with a text built from device build fields and the handshake
	 * exception.
	 */
	public interface IDSCertRelatedExceptionCallback {
		void onSslCertRelatedException(String title, Exception e);
	}
	
	/**
	 * doAzRequest calls buildUri to append the endpoint path to baseUri and addParams to append
	 * fields after redirect_uri. It then reports through success or failure.
	 */
	interface AzRequestHelper {
		PostBody addParams(PostBody body);

		Uri.Builder buildUri(Uri.Builder builder);

		/**
		 * serverErrorCode holds the numeric server error when one was parsed from the response;
		 * otherwise it is -1.
		 */
		void failure(int requestId, int result, String info, int serverErrorCode);

		/**
		 * nonce is the random token generated for this request and included in the Authorization
		 * prefix. params holds the raw form values of the response body, still URL-encoded.
		 */
		void success(String nonce, Map<String, String> params);
	}
	
	/**
	Sets the callback to be called in cases of an SSL handshake failure.
	@param callback	The callback that should be called in case of SSL handshake problem
	
	*/
	public static void setCertRelatedExceptionCallback(IDSCertRelatedExceptionCallback callback) {
		certRelatedExceptionCallback = callback;
	}
	
	// MD5 digest of the bundled CA file
	private static final byte[] caCertDigest = new byte[] {
		(byte) 0x94, (byte) 0xD2, (byte) 0x5E, (byte) 0x11,
		(byte) 0x0B, (byte) 0x75, (byte) 0x85, (byte) 0xEF,
		(byte) 0x34, (byte) 0x13, (byte) 0x29, (byte) 0x34,
		(byte) 0xC6, (byte) 0xF2, (byte) 0x9C, (byte) 0x5A};
	
	/**
	 * Both digests are exactly 16 bytes, and a two's-complement value of fixed length identifies
	 * its bytes, so compareTo == 0 holds exactly when the computed digest equals the stored one
	 * byte for byte.
	 */
	private static final BigInteger caCertDigestValue = new BigInteger(caCertDigest);
	
	/**
	 * Hashes the bundled PEM asset, and only when the digest matches does it load every
	 * certificate in the file into an empty keystore and build trustManagerFactory from it. On a
	 * mismatch or any caught exception, the field keeps its previous value, which is null on a
	 * first init, and every later HTTPS request fails on the trust check.
	 */
	private static void setupCaPinning(final Context context){
		InputStream pemFileInpStream = null;
		
		try {
			//use pemFileInpStream and setup trustmanagerFactory
			final AssetManager am = context.getAssets();
	        pemFileInpStream = am.open("certs/ca.pem");	
	        
	        // Do a MD5 digest, compare with caCertDigest for sanity
	        final MessageDigest md5 = MessageDigest.getInstance("MD5");
		    final byte[] buffer = new byte[8192];
		    int read = 0;
	        
		    // read returns -1 at end of stream; with a non-empty buffer it never returns 0 before
		    // that, so the loop ends exactly at end of file.
		    while ( (read = pemFileInpStream.read(buffer)) > 0 ) {
		    	md5.update( buffer, 0, read );
		    }
		    
		    final byte[] digest = md5.digest();
		    final boolean caCertImmune = (new BigInteger(digest).compareTo(caCertDigestValue) == 0);
		   
		    if (caCertImmune) {
		    	// Hashing consumed the stream, so it is closed and the asset reopened so the
		    	// certificate parser starts from the first byte.
		    	pemFileInpStream.close();
		    	pemFileInpStream = am.open("certs/ca.pem");
		    	// load(null) initializes an empty keystore of type BKS, which must happen before
		    	// entries can be added.
		    	KeyStore ks = KeyStore.getInstance("BKS");
		    	ks.load(null);
		    	CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    	Collection<? extends Certificate> caList = cf.generateCertificates(pemFileInpStream);
		    	int index = 0;
		    	for (Certificate ca : caList) {
		    		X509Certificate cert = (X509Certificate) ca;
		    		// Aliases run cert0, cert1, … in file order, so each certificate in a
		    		// multi-certificate PEM gets its own entry instead of overwriting the previous
		    		// one.
		    		ks.setCertificateEntry("cert" + index, cert);
		    	    index++;
		        }
		    	// The factory is built from ks alone, so the trust managers handed to
		    	// TLSSocketFactory use only the certificates loaded above as anchors.
		    	trustManagerFactory = TrustManagerFactory.getInstance("X509");
		    	trustManagerFactory.init(ks);
		    	Ln.d("IDS setupCApinning -- trust manager is succcessfully configured");
		    }
		    else {
		    	Ln.e("IDS setupCApinning -- CA file is tampered, trust cannot be established");
		    }
		    
		} catch (final IOException e) {
			Ln.w(e, "IDS setupCApinning - IO exception while setting up Cert pinning");
			e.printStackTrace();
		} catch (final KeyStoreException e) {
			Ln.w(e, "IDS setupCApinning - KeyStoreException while setting up Cert pinning");
			e.printStackTrace();
		} catch (final NoSuchAlgorithmException e) {
			Ln.w(e, "IDS setupCApinning - NoSuchAlgorithmException while setting up Cert pinning");
			e.printStackTrace();
		} catch (final CertificateException e) {
			Ln.w(e, "IDS setupCApinning - CertificateException while setting up Cert pinning");
			e.printStackTrace();
		} finally {
			// Closes whichever stream is open at this point: the reopened one after a match, or
			// the first one otherwise.
			if (pemFileInpStream != null) {
				try {
					pemFileInpStream.close();
				} catch (final IOException e) {
					Ln.w(e, "IDS setupCApinning - error while closing CA Pem file");
					e.printStackTrace();
				}
			}
		}
		
	}
	
	// Java layer wrapper for flushing all the stored RP tokens and user properties, Back off and black lists 
	
	private static void flushAllStoredUserData() {
		 Ln.w("flushAllStoredUserData - Clearing all the stored RP tokens, user prop, black and back off lists");
		 storage.a("BBM_TOKEN");
		 storage.a("SIP_TOKEN");
		 storage.a("CHANNELS_TOKEN");
		 storage.a("DREAMS_ADS_TOKEN");
		 storage.a("DREAMS_TAG_TOKEN");
		 storage.a("ICRS_XPLAT_TOKEN");
		 storage.a("GIST_XPLAT_TOKEN");
		 storage.a("GAME_TOKEN");
		 
		 storage.h();
		 storage.j();
		 storage.l();
		 storage.clearRequestBackOff();
	}
	
	// Java layer wrapper for flushing all the cached temp RP tokens and user properties, Back off and black lists but only if token cache is initialized after init()
	static void flushAllCachedUserData(){
		if (tokenCache != null){
			Ln.w("flushAllCachedUserData - Clearing all the stored RP tokens, user prop, black and back off lists");
			 TokenTempCache.d("urn:bbid:v1:bbmalaska");
			 TokenTempCache.d("urn:bbid:v1:sipalaska");
			 TokenTempCache.d("urn:bbid:v1:bbmchannels-alaska");
			 TokenTempCache.d("urn:bbid:v1:dreams-ad-alaska");
			 TokenTempCache.d("urn:bbid:v1:dreams-tag-alaska");
			 TokenTempCache.d("urn:bbid:v1:icrs-xplatform");
			 TokenTempCache.d("urn:bbid:v1:gist-xplatform");
			 TokenTempCache.d("urn:bbid:v1:xplatform-bbmapi");
			 
			 storage.h();
			 storage.j();
			 storage.l();

		} else {
			// flush everything in storage if tokencache is not initialized
			flushAllStoredUserData();
		}
	}
	
	static BBIDStorage getStorage() {
		return storage;
	}
	
	static BlockedTokenList getBlockedTokenList(){
		return blockedTokenList;
	}

	/**
	 * Returns the User authentication state.
	 */
	public static UserAuthState.AuthState getCurrentAuthState() {
		return UserAuthState.getAuthState();
	}
	
	/**
	 * Returns the enum ordinal, so reordering the AuthState constants changes the integers callers
	 * receive.
	 */
	public static int ids_get_current_auth_state() {
		return IDS.getCurrentAuthState().ordinal();
	}
	
	/**
	 * getVersion is native and receives the ecosystem stored at init, which is null before init.
	 * The try/finally only pairs the trace lines.
	 */
	public static int ids_get_version() {
		Ln.t("enter IDS.ids_get_version");
		try {
			return getVersion(ecosystem);
		} finally {
			Ln.t("exit IDS.ids_get_version");
		}
	}

	public static int ids_initialize() {
		Ln.t("enter IDS.ids_initialize");
		Ln.t("exit IDS.ids_initialize");
		return 0;
	}

	public static void ids_shutdown() {
		Ln.t("enter IDS.ids_shutdown");
		Ln.t("exit IDS.ids_shutdown");
	}

	public static int ids_register_provider(String identity_provider_id) {
		Ln.t("enter IDS.ids_register_provider");
		Ln.t("exit IDS.ids_register_provider");
		return -1;
	}

	public static int ids_set_option(int option, String value) {
		return applyOption(option, value);
	}
	
	/**
	 * Returns 0 for handled options and -1 for an unknown option or ecosystem. The ecosystem case
	 * recurses through configureClient; for example, "beta" sets the prod client string as the
	 * client id and then sets the endpoint as the server URL. Because of this recursion, the
	 * finally block logs an exit once per nested call.
	 */
	private static int applyOption(int option, String value) {
		try {
			// The client id value is kept out of the debug log.
			if ( option != IDS_OPT_CLIENT_ID ) // the client id is not logged
				 Ln.d("enter IDS.ids_set_option option=%d value=%s",option, value);
			Uri endpoint = null;
			switch (option) {
			case IDS_OPT_VERBOSITY:
				break;
			case IDS_OPT_SERVER_URL:
				baseUri = Uri.parse(value);
				break;  
			case IDS_OPT_ECOSYSTEM:
				// selects the client id and the server endpoint of the ecosystem
				if ( IDS_ECOSYSTEM_DEV.equals(value) ) {
					endpoint = Uri.parse("https://dev.ids.example/authzservice");
					return configureClient(getDevClientString(), endpoint.toString());
				}
				else if ( IDS_ECOSYSTEM_STR.equals(value) ) {
					endpoint = Uri.parse("https://str.ids.example/authzservice");
					return configureClient(getDevClientString(), endpoint.toString());
				}
				else if ( IDS_ECOSYSTEM_BETA.equals(value) ) {
					endpoint = Uri.parse("https://identity.ids.example/authzservice");
					return configureClient(getProdClientString(), endpoint.toString());
				}
				else if( IDS_ECOSYSTEM_STAGING.equals(value) ) { //Staging server
					endpoint = Uri.parse("https://staging.ids.example/authzservice");
					return configureClient(getProdClientString(), endpoint.toString());
				}
				else if ( IDS_ECOSYSTEM_BBM_STAGING.equals(value) ) {
					endpoint = Uri.parse("https://messaging-staging.ids.example/authzservice");
					return configureClient(getDevClientString(), endpoint.toString());
				}
				else if ( IDS_ECOSYSTEM_INTEGRATION.equals(value) ) { // integration ecosystem
					endpoint = Uri.parse("https://integration.ids.example/authzservice");
					return configureClient(getDevClientString(), endpoint.toString());
				}
				else if ( IDS_ECOSYSTEM_PRODUCTION.equals(value) ) { //Production
					endpoint = Uri.parse("https://identity.ids.example/authzservice");
					return configureClient(getProdClientString(), endpoint.toString());
				}
				else if ( "eval".equals(value) ) { //Evaluation
					endpoint = Uri.parse("https://eval.ids.example/authzservice");
					return configureClient(getDevClientString(), endpoint.toString());
				}
				else {
					return -1;
				}
			case IDS_OPT_CLIENT_ID:
				// global storage update
				storage.clientId = value;
				
				if(value.length() == 44){
					redirectUri = "https://authorize/";
				}else{
					redirectUri = "ids"+value.substring(0, 10)+"://localhost/authorize/";
				}
			
				// flush the stored tokens if the stored encryption is not sane
				if(!storage.a()){
					storage.a(null, null, null);
					flushAllCachedUserData();
					Ln.w("ids_set_option:clientid - Encryption looked insane - flushed Refresh token, all RP Tokens and user prop");
				}
				break;
			default:
				return -1;
			}
		} finally {
			Ln.t("exit IDS.ids_set_option");
		}
		// Reached for verbosity, server URL and client id; each returns 0.
		return 0;
	}

	/**
	 * The client id is applied before the URL, and the || stops at the first -1, so the URL is
	 * left unchanged when the client id step fails.
	 */
	private static int configureClient(String clientId, String endpoint) {

		if ( ids_set_option(IDS_OPT_CLIENT_ID, clientId) == -1 || ids_set_option(IDS_OPT_SERVER_URL, endpoint) == -1 ){
			return -1;
		}
		
		return 0;

	}

	/**
	 * Returns 0 as soon as the task is queued. The outcome arrives through the callbacks on the
	 * worker thread.
	 */
	public static int ids_clear_token(Object context, String identity_provider_id, String appliesTo, IClearTokenCallback success_callback,
			IFailureCallback failure_callback, RequestId request_id) {
		Ln.t("enter IDS.ids_clear_token request_id=%s type=%s appliesTo=%s", request_id, identity_provider_id, appliesTo );
		return submitClearToken(context, identity_provider_id, appliesTo, success_callback, failure_callback, request_id);
	}
	
	private static int submitClearToken(final Object context, final String identity_provider_id, final String appliesTo, final IClearTokenCallback success_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {

		try {
			
			workerExecutor.submit(new Runnable() {

				@Override
				public void run() {
					Ln.t("enter IDS.do_clear_token request_id=%s", request_id);
					try {

					// check that appliesTo requested is supported
					if(!isSupportedAppliesTo(appliesTo)){
						Ln.w("do_clear_token - request_id=%s - Unknown AppliesTo is Requested : %s", request_id, appliesTo);
						failure_callback.call(request_id.getRequestId(), 50009, "AppliesTo requested is not supported");
						return;
					}		
					
					// check if the requested token type has been black list
					int bListStatus = blockedTokenList.a(request_id.getRequestId(), 1, appliesTo);	
					
					if(bListStatus != 0){
						Ln.w("do_clear_token - request_id=%s - cannot do clear for blacklisted %s", request_id, appliesTo);
						failure_callback.call(request_id.getRequestId(), 50017, "this token is blacklisted");
						return;
					}
					
					// check if the requested token type has been backed off
					bListStatus = blockedTokenList.a(request_id.getRequestId(), 2, appliesTo);	
					// Unlike the kind-1 check, the result code passed to the failure callback is
					// the status returned by this check itself. The refused path also calls a(...,
					// 2, appliesTo, 50150) before returning.
					if(bListStatus != 0){
						Ln.w("do_clear_token - request_id=%s - Too frequent clear for %s", request_id, appliesTo);
						// add to backoff list
						blockedTokenList.a(request_id.getRequestId(), 2, appliesTo, 50150);
						failure_callback.call(request_id.getRequestId(), bListStatus, "backoff, too frequent clear for same token");
						return;
					}
					// add to backoff list
					blockedTokenList.a(request_id.getRequestId(), 2, appliesTo, 50150);
					
					// clear token
					storage.h();
					TokenTempCache.d(appliesTo);
					
					success_callback.call(request_id.getRequestId(), 1);

					} catch (final Throwable t) {
						Ln.e(t, "Uncaught Throwable in IDS.do_clear_token request_id=%s", request_id);
						failure_callback.call(request_id.getRequestId(), 49999, t.toString());
					} finally {
						Ln.t("exit IDS.do_clear_token request_id=%s", request_id);
					}
				}
			});
		} finally {
			Ln.t("exit IDS.ids_clear_token request_id=%s", request_id);
		}

		
		return 0;
	}

	/**
	 * Returns 0 once queued; the token or the failure arrives through the callbacks on the worker
	 * thread.
	 */
	public static int ids_get_token(Object context,
			String identity_provider_id, String appliesTo,
			IGetTokenCallback get_token_callback,
			IFailureCallback failure_callback, final RequestId request_id) {

		return submitGetToken(context, identity_provider_id, appliesTo, get_token_callback, failure_callback, request_id);
	}
	
	private static int submitGetToken(final Object context,
			final String identity_provider_id, final String appliesTo,
			final IGetTokenCallback success_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {
	
		Ln.t("enter IDS.ids_get_token request_id=%s type=%s appliesTo=%s", request_id, identity_provider_id, appliesTo);

		try {

			workerExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Ln.t("enter IDS.do_get_token request_id=%s", request_id);
					try {
						// check that appliesTo requested is supported
						if(!isSupportedAppliesTo(appliesTo)){
							Ln.w("do_get_token - request_id=%s - Unknown AppliesTo is Requested : %s", request_id, appliesTo);
							failure_callback.call(request_id.getRequestId(), 50009, "AppliesTo requested is not supported");
							return;
						}
						
						
						//  check if token is blacklisted
						int httpStatus = blockedTokenList.a(request_id.getRequestId(),1, appliesTo);	
						
						if(httpStatus != 0){
							Ln.w("do_get_token - request_id=%s - Token : %s is blacklisted", request_id, appliesTo);
							failure_callback.call(request_id.getRequestId(), httpStatus, "Token blacklisted");
							return;
						}
										
						// check if token valid in cache	
						
						String type = TokenTempCache.e(appliesTo);
						
						// Code to enforce mutual read/write to cache for get_token
						synchronized (tokenCache) {
							if (TokenTempCache.a(appliesTo)) {
								Ln.i("do_get_token - request_id=%s - a valid %s is found in cache", request_id, type );
								
								String token = TokenTempCache.b(appliesTo);
								
								TokenParam[] tParams = TokenTempCache.c(appliesTo);
								if (token != null && tParams != null) {
									success_callback.call(request_id.getRequestId(), token, tParams);
									return;
								} else {
									Ln.w("do_get_token - request_id=%s - problem during retrieval of % from cache", request_id, type );
									TokenTempCache.d(appliesTo); //Removing null entry from Cache
								}
							}
						}
						
						// check if blocked
						int blockedStatus = blockedTokenList.b( request_id.getRequestId());
						if(blockedStatus != 0){
							Ln.w("do_get_token - request_id=%s - requests are blocked, http status ", request_id, blockedStatus);
							failure_callback.call(request_id.getRequestId(), 50012, "HTTP-status "+blockedStatus+" : Requests blocked due to server error/under maintenance");
							return;
						}
						
						Ln.i("do_get_token - request_id=%s - %s NOT found in cache, getting it from server", request_id, type );

						// GetTokenTask is the AzRequestHelper that turns the response into
						// callbacks. MalformedURLException or CryptoException from doAzRequest
						// reaches the catch below as 49999.
						GetTokenTask mGetTokenTask = new GetTokenTask(identity_provider_id, appliesTo, request_id, success_callback, failure_callback);
						doAzRequest("ids_get_token", request_id, mGetTokenTask);
						
					} catch (final Throwable t) {
						Ln.e(t, "Uncaught Throwable in IDS.do_get_token request_id=%s", request_id);
						failure_callback.call(request_id.getRequestId(), 49999, t.toString());
					} finally {
						Ln.t("exit IDS.do_get_token request_id=%s", request_id);
					}
				}
			});
		} finally {
				Ln.t("exit IDS.ids_get_token request_id=%s", request_id);
		}
		return 0;
	}
	
	
	/**
	Use this API to get the token if available in cache. 
	
	@param context not used in native code, kept for backward compatibility:
	@param identity_provider_id std::string
	@param appliesTo std::string:
	@param response_data structure TokenResponseData:
	@param request_id RequestId for saple call request_id.getRequestId():
	@result 0 on success, -1 otherwise; response_data.errorCode holds the error code.
	*/
	public static int ids_get_token_from_cache(final Object context,
			final String identity_provider_id, final String appliesTo,
			final TokenResponseData response_data,
			final RequestId request_id) {
		// Runs synchronously on the caller's thread. Unlike ids_get_token, it does not check the
		// supported list or the blacklist. The -1 written here is overwritten only on the no-token
		// and success paths.
		int errorCode = -1;
		response_data.errorCode = errorCode; 
		
		Ln.t("enter IDS.ids_get_token_from_cache request_id=%s type=%s appliesTo=%s", request_id, identity_provider_id, appliesTo);
		String type =  TokenTempCache.e(appliesTo);
	
		String strToken = null;
		
		// check if token valid in storage
		// no tokens without a Req Token
		String req_token = storage.getRefreshToken();
		// Without a refresh token the method returns -1, while response_data.errorCode carries
		// 50154. Callers should read the code from response_data.
		if (req_token == null ) {
			Ln.i("ids_get_token_from_cache request_id=%s - no reqToken", request_id );
			response_data.errorCode = 50154; 
			return errorCode;
		}
		
		// Uses the same lock as the worker's get-token path, so this read does not interleave with
		// that path's removal of an incomplete entry.
		synchronized (tokenCache) {
			if (TokenTempCache.a(appliesTo)) {
				Ln.i("ids_get_token_from_cache - request_id=%s - a valid %s is found in cache", request_id, type );
				strToken = TokenTempCache.b(appliesTo);
				TokenParam[] tParams = TokenTempCache.c(appliesTo);
				if (strToken != null && tParams != null) {
					errorCode = 0;
					response_data.token = strToken;
					response_data.params = tParams;
					response_data.errorCode = errorCode; 
					return errorCode;
				} else {
					Ln.e("ids_get_token_from_cache - request_id=%s - problem during retrieval of %s from cache", request_id, type );
					errorCode = -1;
					response_data.errorCode = errorCode; 
					TokenTempCache.d(appliesTo); //Removing null entry from Cache
				}
			}	
		}
		// Reached when there is no valid entry or an incomplete one was just removed; both cases
		// return -1.
		Ln.w("ids_get_token_from_cache - request_id=%s - Token type %s could not be found in cache", request_id, type );
		return errorCode;
	}
	
	public static  int ids_get_properties(Object context,
			int get_properties_type, String[] property_names,
			IGetPropertiesCallback get_properties_callback,
			IFailureCallback failure_callback,
			RequestId request_id) {

			// Uses the cache when storage allows it; passing false lets storage.g() decide.
			return submitGetProperties(
					context,
					get_properties_type,
					property_names,
					get_properties_callback,
					failure_callback,
					false,
					request_id);
	}
	
	public static  int ids_get_properties_from_server(Object context,
			int get_properties_type, String[] property_names,
			IGetPropertiesCallback get_properties_callback,
			IFailureCallback failure_callback,
			RequestId request_id) {

			// Passing true skips the local read, calls storage.h() and always requests from the
			// server unless requests are blocked.
			return submitGetProperties(
					context,
					get_properties_type,
					property_names,
					get_properties_callback,
					failure_callback,
					true,
					request_id);
	}
	
	private static int submitGetProperties(final Object context,
			final int get_properties_type, 
			final String[] property_names,
			final IGetPropertiesCallback get_properties_callback,
			final IFailureCallback failure_callback, 
			final boolean forceGetFromServer,
			final RequestId request_id) {
		
		// Returns 0 once the task is queued; both outcomes are delivered through callbacks on the
		// worker thread.
		Ln.t("enter IDS.ids_get_properties request_id=%s type=%s properties=%s", request_id, get_properties_type, StringUtils.join(property_names, ", "));
		try {
			workerExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Ln.t("enter IDS.do_get_properties request_id=%s type=%s properties=%s", request_id, get_properties_type, StringUtils.join(property_names, ", "));
					try {
						
						// Checked before the synchronized block, because locking on a null
						// reference would throw.
						if(storage == null){
							Ln.t("IDS - do_get_properties called without BBIDStorage initialization is done with context");
							failure_callback.call(request_id.getRequestId(), 50504, "IDS Library is not initialized with context.");
							return;
						}

						// The lock covers only the decision and the local read. The server request
						// below runs after the lock is released.
						synchronized (storage) {
						
						    // The server is used when forced or when storage.g() returns false.
						    // For example, force=false with g()=true tries the local read first.
						    boolean fetch_properties_from_server = forceGetFromServer || !storage.g();
						    
						    if(!fetch_properties_from_server) {
						    
								// runs on the worker thread
								Property[] props = storage.a(property_names); 
								
								// A null or empty result falls through to the server path without
								// the h() call made in the forced branch.
								if (props != null && props.length >0) {
									Ln.i("do_get_properties - request_id=%d - Properties[%d] Found in storage !", request_id.getRequestId(), props.length);
									get_properties_callback.call(request_id.getRequestId(), props);
									for(int k=0; k < props.length; k++){
										if(props[k].name.equals("urn:bbid:uid")){
											Ln.i("UID from cache (hashed) : "+CryptoUtils.hashEcoid(props[k].value));
										}
									}
									return;
								} else {
									Ln.i("do_get_properties - request_id=%d - Properties not found in storage, getting from server", request_id.getRequestId() );
								}
								
						    } else {
								storage.h();
								Ln.i("do_get_properties - request_id=%d - property TTL has expired or fetch user properties from server, getting properties from server", request_id.getRequestId());
						    }
						}
						
						// check if requests are currently blocked 
						int errorHttpStatus = blockedTokenList.b(request_id.getRequestId());
						if(errorHttpStatus != 0){
							Ln.w("do_get_properties - request_id=%s - requests are blocked, http status ", request_id, errorHttpStatus);
							failure_callback.call(request_id.getRequestId(), 50012, "HTTP-status "+errorHttpStatus+" : Requests blocked due to server error/under maintenance");
							return;
						}
						
						
						// GetPropertiesHelper is passed to doAzRequest as the AzRequestHelper for
						// this request.
						GetPropertiesHelper mGetPropertiesTask = new GetPropertiesHelper(property_names, get_properties_callback, request_id, failure_callback);
						doAzRequest("ids_get_properties", request_id, mGetPropertiesTask); 	
						
					} catch (final Throwable t) {
						Ln.e(t, "Uncaught Throwable in IDS.do_get_properties request_id=%s", request_id);
						failure_callback.call(request_id.getRequestId(), 49999, t.toString());
					} finally {
						Ln.t("exit IDS.do_get_properties request_id=%s", request_id);
					}
				}
			});
		} finally {
			Ln.t("exit IDS.ids_get_properties request_id=%s", request_id);
		}
		return 0;
	}

	
	/***
	 ids_get_properties_from_cache: If valid properties found in storage then it populates properties object with the property names passed as an argument. The request_id is used for logging purpose.
		
	@param context not used in native code, kept for backward compatibility
	@param get_properties_type std::string
	@param property_names std::string[]
	@param properties_response_data structure PropertyResponseData
	@param requestId requestId.getRequestId()
	@return 0 if the properties are populated, otherwise an error code.
	*/
	public static  int ids_get_properties_from_cache(Object context,
			int get_properties_type, String[] property_names,
			PropertyResponseData propertiesResponseData,
			RequestId requestId) {
		
		// Synchronous variant that never contacts the server. With storage null it returns 50504
		// without touching propertiesResponseData.
		int errorCode = -1;
		
		if(storage == null){
			Ln.t("IDS - ids_get_properties_from_cache IDS is not initialized ");
			errorCode = 50504;
			return errorCode;
		}
		
		synchronized (storage){
			// missing request token, return without retries
			if(storage.getRefreshToken() == null){
				Ln.i("ids_get_properties_from_cache - request_id=%s no reqToken", requestId );
				// The method returns -1 while the response data carries 50154, as in
				// ids_get_token_from_cache.
				propertiesResponseData.errorCode = 50154;
				return errorCode;
		    } 	      
		    
		    // No forcing option exists here; when storage.g() is false the caller gets -1 in both
		    // the return value and the response data.
		    boolean fetch_properties_from_server = !storage.g();
		    
		    if(fetch_properties_from_server) {
		    	Ln.w("ids_get_properties_from_cache - request_id=%s - Properties not found or cache validity expired !", requestId );
		    	errorCode = -1;
		    	propertiesResponseData.errorCode = errorCode;
		    	return errorCode;
		    }
		    
	
			Property[] props = storage.a(property_names);
			
			if (props != null && props.length >0) {
				Ln.i("ids_get_properties_from_cache - request_id=%s - Properties[%d] Found in storage !", requestId, props.length);
				for(int k=0; k < props.length; k++){
					if(props[k].name.equals("urn:bbid:uid")){
						Ln.i("ids_get_properties_from_cache - UID from cache (hashed) : "+CryptoUtils.hashEcoid(props[k].value));
					}
				}
				// properties is assigned only on this path, so a caller must check errorCode
				// before reading it.
				propertiesResponseData.properties = props;
				propertiesResponseData.errorCode = 0;
				errorCode = 0;
			} else {
				Ln.e("ids_get_properties_from_cache - request_id=%s - Properties could not be retrieved from storage", requestId );
				errorCode = -1;
				propertiesResponseData.errorCode = errorCode;
			}

		}
			
		return errorCode;
	}
	
    /**
     * API to get Display Name. 
     * The implementation uses synchronized block to sync mutagle access to shared prefernce
     * @return value String
     *    return the BBM Display Name from storage.
     */

    public static String ids_get_bbmdn(){
        // Reads the "bbmdn" entry under the same lock that clearIdentityInternal holds when it
        // removes that entry. An empty string becomes null, so callers see null both when the
        // entry is absent and when it is empty.
        String dn = null;

        if(storage == null){
                Ln.t("ids_get_bbmdn - IDS Library is not initialized with context.");
                return null;
        }

        synchronized (storage) {
                dn = storage.a.getString("bbmdn", null);

                Ln.d("getBBMDiplayName -- reading BBM Display name from storage!");

                if(dn != null){

                     if(dn.length() == 0){
                        dn = null;
                     }

                }

                Ln.i("BBM Display name: "+(dn!=null?dn:"null"));
        }
        return dn;
    }
	
	/**
	 * caller must be non-empty. notification_type is passed through unchecked, and the result of
	 * addNotifier or removeNotifier is returned as is.
	 */
	public static int ids_register_notifier(Object context,
			String caller, int notification_type, int flags, String reserved,
			INotificationCallback notification_callback) {
		
		Ln.i("ids_register_notifier - type %d, flags %d caller %s",notification_type, flags, caller);
		if(caller == null || caller.isEmpty()){
			Ln.i("ids_register_notifier - clientID null");
			return -1;
		}
		
		if(flags == IDS_NOTIFY_START){
			return NotificationManager.addNotifier(notification_type, caller, notification_callback);
		}else if(flags == IDS_NOTIFY_STOP){
			return NotificationManager.removeNotifier(notification_type, caller, notification_callback);
		}else{
			Ln.i("ids_register_notifier - flags not recognized %d", flags);
		}
		return -1;
	}

	/**
	 * POSTs grant_type and the stored refresh token to the refreshToken path. On success, the
	 * returned value is split at the first ':' into the new refresh token and challenge code,
	 * which are stored with this request's nonce. Failures are only logged, so callers of this
	 * method receive no callback.
	 */
	static void doRefreshToken(final RequestId request_id) throws MalformedURLException, CryptoException {

		doAzRequest("do_refresh_token", request_id, new AzRequestHelper() {

			@Override
			public Uri.Builder buildUri(final Uri.Builder builder) {
				return builder.appendPath("refreshToken");
			}
			
			@Override
			public PostBody addParams(final PostBody body) {
				return body.add("grant_type", "refresh_token")
						.add("refresh_token", IDS.getStorage().getRefreshToken());
			}
			
			@Override
			public void success(final String nonce, final Map<String, String> params) {
				String encodedRefreshToken = params.get("refresh_token");
				// '+' becomes "%2B" before decoding, so a literal plus survives instead of turning
				// into a space. For example, "abc+def%3Axyz" becomes "abc%2Bdef%3Axyz", decodes to
				// "abc+def:xyz" and splits into "abc+def" and "xyz".
				encodedRefreshToken = (encodedRefreshToken == null) ? null : urlDecode(encodedRefreshToken.replace("+", "%2B"));
				final String[] parts = encodedRefreshToken.split(":", 2);
				final String refreshToken = parts[0];
				final String challengeCode = parts[1];
				IDS.getStorage().a(nonce, refreshToken, challengeCode);
			}
			
			@Override
			public void failure(final int request_id, final int result, final String info, final int httpStatusCode) {
				Ln.w("do_refresh_token request_id=%d failed, result=%d info=%s", request_id, result, info);
			}
		});
	}
	
	/**
	 * Builds, signs, sends and verifies one request to the authorization service and reports
	 * through azRequestHelper. MalformedURLException and CryptoException raised before the
	 * connection opens propagate to the caller instead of reaching failure.
	 */
	private static void doAzRequest(final String requestName, final RequestId request_id, final AzRequestHelper azRequestHelper)
			throws MalformedURLException, CryptoException {
		final String hmacKeySalt;
		final String hmacKeyPart;
		// Salt, entropy and refresh token are read together under the storage lock. If any is
		// null, storage.a(null, null, null) runs and the request fails with 50154 before any key
		// derivation.
		synchronized (IDS.storage) {
			hmacKeySalt = IDS.storage.getClientNonce();
			hmacKeyPart = IDS.storage.getServerEntropy();
			final String refreshToken = IDS.storage.getRefreshToken();
			if ((hmacKeySalt == null) || (hmacKeyPart == null) || (refreshToken == null)) {
				IDS.storage.a(null, null, null);
				azRequestHelper.failure(request_id.getRequestId(),50154, "No existing req_token" , -1);
				return;
			}
		}
		// A fresh nonce per request goes into the signed prefix and is later handed to success.
		final String nonce = Entropy.randomToken();
		// baseUri must already be set, since the helper's path is appended to a builder derived
		// from it.
		final URL url = new URL(azRequestHelper.buildUri(baseUri.buildUpon()).build().toString());
		Ln.d("url = %s", url);
		final PostBody body = new PostBody();
		// redirect_uri is added before the helper's fields, so it is always the first body field
		// and covered by the signature.
		body.add("redirect_uri", redirectUri);
		azRequestHelper.addParams(body);
		final String bodyString = body.getString();
		Ln.d("body length = %d", bodyString.length());
		final byte[] bodyBytes = StringUtils.toBytes(bodyString);
		final String prefix;
		synchronized(IDS.storage){
			prefix = IDS.storage.clientId + ":" + IDS.storage.getAppGuid() + ":" + nonce;
		}
		// The Authorization value is prefix:mac, where mac signs "prefix:body" with a key derived
		// from the server entropy and client nonce. For example, client "c", guid "g" and nonce
		// "n" sign "c:g:n:redirect_uri=…" and send "c:g:n:<mac>".
		final byte[] key = CryptoUtils.calculateSigningKey(hmacKeyPart, hmacKeySalt);
		final String mac = CryptoUtils.signChallenge(prefix + ":" + bodyString, key);
		final String authorization = prefix + ":" + mac;
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) url.openConnection();
			
			//Setup TLSv1.2 socket factory
			try {
				// A new TLSSocketFactory built from the pinned trust managers is set on every
				// connection.
				if (trustManagerFactory !=null) {
					final TLSSocketFactory tlsSF1 = new TLSSocketFactory(trustManagerFactory.getTrustManagers());
					Ln.t("doPingServer - request_id=%d --- setting trust factory to SSL socket", request_id.getRequestId());
					connection.setSSLSocketFactory(tlsSF1);
				} else {
					Ln.w("do_az_request - request_id=%d -- No Trust factory found!", request_id.getRequestId());
					// failCaTrust disconnects and reports 50012 with the CA trust message.
					failCaTrust(request_id, azRequestHelper, connection);
					return;
				}
			} catch (final NoSuchAlgorithmException e) {
				Ln.e("do_az_request - request_id=%d - TLSSocketFactory creation -- KeyManagement Exception !", request_id.getRequestId());
				failCaTrust(request_id, azRequestHelper, connection);
				return;
			} catch (final KeyManagementException e) {
				Ln.e("do_az_request - request_id=%d - TLSSocketFactory creation -- KeyManagement Exception !", request_id.getRequestId());
				failCaTrust(request_id, azRequestHelper, connection);
				return;
			} catch (final Exception e) {
				Ln.e("do_az_request - request_id=%d - TLSSocketFactory creation or in HttpsURLConnection  -- " + e.getMessage(), request_id.getRequestId());
				failCaTrust(request_id, azRequestHelper, connection);
				return;
			}
     		
			//Send the request only if TLSv1.2 socket configuration succeeded
			if (connection != null &&  connection.getSSLSocketFactory() != null){

				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Authorization", authorization);
				connection.setRequestProperty("User-Agent", userAgent);
				Ln.d("Content-Type: %s", connection.getRequestProperty("Content-Type"));
				Ln.d("Authorization: %s", connection.getRequestProperty("Authorization"));
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				// The fixed length is the byte count, not the character count, so multi-byte
				// characters in the body are counted correctly.
				connection.setFixedLengthStreamingMode(bodyBytes.length);
				// Redirects are not followed, so a 302 reaches the explicit branch below instead
				// of being sent elsewhere.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(requestTimeoutMs);
				connection.setReadTimeout(requestTimeoutMs);
				final OutputStream outputStream = connection.getOutputStream();
				outputStream.write(bodyBytes);
				outputStream.close();
				// The body is read for every status; readResponseBody falls back to the error
				// stream when the input stream is unavailable.
				final int httpResponseCode = connection.getResponseCode();
				final String responseBody = readResponseBody(connection);
				// Form fields are parsed from the raw body whatever the status. Values stay
				// URL-encoded until urlDecode.
				final Map<String, String> params = parseFormParams(responseBody);
				Ln.d("status: %d", httpResponseCode);
				Ln.d("response body length: %d", responseBody.length());
				Ln.d("body params: %s", params.keySet());
				// A 200 counts only if the x-authzservice-sig header equals a MAC of
				// "prefix:responseBody" under the request's key. A missing header yields null, the
				// comparison fails, and the caller gets 50012.
				if (httpResponseCode == 200) {
					final byte[] keyResp = key;
					
					final String responseMac = CryptoUtils.signChallenge(prefix + ":" + responseBody, keyResp);
					if (responseMac.equals(connection.getHeaderField("x-authzservice-sig"))) {
						String addr;
						try {
							// The host address is resolved only for the log line.
							final InetAddress inetAddress = InetAddress.getByName(url.getHost());
							addr = (inetAddress != null) ? inetAddress.getHostAddress() : "unknown";
						} catch (final UnknownHostException e) {
							addr = "unknown";
						}
						Ln.w("Got token from host=%s for request_id=%s", addr, request_id);
						
						azRequestHelper.success(nonce, params);
						return;
					} else {
						azRequestHelper.failure(request_id.getRequestId(), 50012, "x-authzservice-sig doesn't verify", -1);
						return;
					}
				}else if(httpResponseCode == 302){
						final String loc = connection.getHeaderField("Location");
						
						final String errorInfo = "HTTP-status "+httpResponseCode+" : "+requestName+" redirected to "+loc;
	
						azRequestHelper.failure(request_id.getRequestId(), -1, errorInfo , -1);
						return;
				}
	
				/*
				 * ************************* ERROR handlers *************************
				 */
				else {
					
					/* check if requests are blocked based on the error code */
					if ( httpResponseCode == 408 || (httpResponseCode > 499 && httpResponseCode < 600) ) {
						// http response gives error code(408 or 5xx), block subsequent requests
						blockedTokenList.a(request_id.getRequestId(), httpResponseCode);
					}
					
					// The block for 408 and 5xx is recorded before the body is examined. For
					// example, a 503 with error=70038 both records 503 and reports 50154.
					final String errorCode = urlDecode(params.get("error"));
	
					// handle for null error codes
					if (errorCode == null) {
						final String errorInfo = "HTTP-status " + httpResponseCode + " : " + requestName
								+ " failure with no error code";
	
						// no error code, return with a generic failure code
						azRequestHelper.failure(request_id.getRequestId(), 50012, errorInfo, -1);
						return;
					}
	
					int errorCodeNum = -1;
					// A non-numeric error field is reported as 50012 with the raw code text.
					try {
						errorCodeNum = Integer.parseInt(errorCode);
					} catch (NumberFormatException ex) {
						final String errorInfo = "HTTP-status " + httpResponseCode + " : " + requestName
								+ " failure with non-numeric error code: " + errorCode;
	
						azRequestHelper.failure(request_id.getRequestId(), 50012, errorInfo, -1);
						
						return;
					}
	
					final String desp = urlDecode(params.get("error_description"));
	
					// atach server error message with HTTP response code sent to client
					final String errorInfo = "HTTP-status "+httpResponseCode+" : "+errorCodeNum + ": " + ((desp == null) ? "no error description" : desp);
					
					// 70038, 70030 and 70012 map to 50154; 70039 and 70025 map to 50156; anything
					// else maps to 50012. The server code goes to failure in every case. For
					// example, 400 with error=70025&error_description=Expired%20token gives 50156
					// and "HTTP-status 400 : 70025: Expired token".
					switch(errorCodeNum){
						case 70038:
						{
							azRequestHelper.failure(request_id.getRequestId(), 50154, errorInfo , errorCodeNum);
						}
						break;
						case 70039:
						{
							azRequestHelper.failure(request_id.getRequestId(), 50156, errorInfo , errorCodeNum);
						}
						break;
							
						case 70030:
						{
							azRequestHelper.failure(request_id.getRequestId(), 50154, errorInfo , errorCodeNum);
						}
						break;
							
						case 70012:
						{
							azRequestHelper.failure(request_id.getRequestId(), 50154, errorInfo , errorCodeNum);
						}
						break;
						
						case 70025:
						{
							azRequestHelper.failure(request_id.getRequestId(), 50156, errorInfo, errorCodeNum);
						}
						break;
						
						default:
						{
							// catch all
							Ln.w("do_az_request request_id=%s Request Failed with server error : %d", request_id, errorCodeNum);
							azRequestHelper.failure(request_id.getRequestId(), 50012, errorInfo, errorCodeNum);
							return;
						}
					}
					
					return;
					
					}
			} else {
				Ln.w("do_az_request - request_id=%d - TLSSocketFactory creation -- Failed, Failing request as CA pinning cannot be completed", request_id.getRequestId());
				failCaTrust(request_id, azRequestHelper, connection);
				return;
			}
			
		} catch (final IOException e) {
			String addr;
			try {
				final InetAddress inetAddress = InetAddress.getByName(url.getHost());
				addr = (inetAddress != null) ? inetAddress.getHostAddress() : "unknown";
			} catch (final UnknownHostException e1) {
				addr = "unknown";
			}
			Ln.w(e, "IOException in %s request_id=%s, host=%s, %s", requestName, request_id, addr, e.toString());
			azRequestHelper.failure(request_id.getRequestId(), 50012, e.toString(), -1);
		} finally {
			// Every exit from the try, including the early returns, passes through this
			// disconnect.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Splits on '&' and then on the first '='. For example, "a=1&b&c=x=y" gives {a="1", b=null,
	 * c="x=y"}, and an empty body gives a single "" key mapped to null. Duplicate keys keep the
	 * last value.
	 */
	private static Map<String, String> parseFormParams(final String s) {
		final Map<String, String> map = new HashMap<String, String>();
		final String[] pairs = s.split("&");
		for (String pair : pairs) {
			final String[] pairSplit = pair.split("=", 2);
			map.put(pairSplit[0], (pairSplit.length == 2) ? pairSplit[1] : null);
		}
		return map;
	}

	/**
	 * connection must be non-null; every caller passes one returned by openConnection.
	 */
	private static void failCaTrust(final RequestId request_id,
			final AzRequestHelper azRequestHelper, final HttpsURLConnection connection) {
		connection.disconnect();
		azRequestHelper.failure(request_id.getRequestId(), 50012, "CA trust cannot be established", -1);
	}
	
	/**
	 * Captures the value after "charset=", for example "UTF-8" from "text/plain; charset=UTF-8".
	 * The value is only logged; the reader below uses the default charset.
	 */
	private static final Pattern charsetPattern = Pattern.compile(".*;\\s*charset\\s*=\\s*([^\\s;]*)");
	private static String readResponseBody(final HttpsURLConnection connection) throws IOException {
		final StringBuilder sb = new StringBuilder();
		final String contentType = connection.getContentType();
		if (contentType != null) {
			Ln.d("contentType: %s", contentType);
			final Matcher matcher = charsetPattern.matcher(contentType);
			if (matcher.matches()) {
				Ln.d("charset: %s", matcher.group(1));
			}
		}
		InputStream is;
		// A FileNotFoundException falls back to the error stream, and when no error stream exists
		// the body is the empty string.
		try {
			is = connection.getInputStream();
		} catch (final FileNotFoundException ex) {
			is = connection.getErrorStream();
			if (is == null) {
				return "";
			}
		}
		final Reader r = new InputStreamReader(new BufferedInputStream(is));
		// Reads one character at a time until end of stream; the BufferedInputStream keeps that
		// from turning into one underlying read per character.
		for (;;) {
			final int ch = r.read();
			if (ch == -1) {
				break;
			}
			sb.append((char) ch);
		}
		return sb.toString();
	}

	/**
	 * null maps to null. UTF-8 must be supported by every Java platform, so the wrapped exception
	 * is not expected in practice.
	 */
	private static String urlDecode(final String s) {
		try {
			return (s == null) ? null : URLDecoder.decode(s, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Only typeReq = IDS_BBID_LAUNCH_EDIT (Manage Account) is supported
	public static int ids_manage_identity(final Object context, int typeReq, final IManageIdentityCallback manage_identity_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {
		return submitManageIdentity(context, typeReq, manage_identity_callback, failure_callback, request_id);
	}

	/**
	 * The refresh-token and semaphore checks run on the caller's thread, and each refusal both
	 * calls failure and returns that code (50154 or 50160). An unsupported typeReq calls failure
	 * with 50006 but returns 0.
	 */
	private static int submitManageIdentity(final Object context, int typeReq, final IManageIdentityCallback manage_identity_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {
		Ln.t("enter IDS.ids_manage_identity request_id=%s manage_identity_type=%s", request_id, typeReq);
		
		try {
    		switch(typeReq) {
    			case IDS_BBID_LAUNCH_EDIT:
    					// Missing request token indicates the user has not logged in to start the manage account flow
    					if(storage.getRefreshToken() == null){
    						Ln.e("IDS.ids_manage_identity request_id=%s,  No request token to initiate manage account flow",request_id);
    						failure_callback.call(request_id.getRequestId(), 50154, "Request token not found, cannot proceed with manage account.");
    						return 50154;
    					}
    					
    					// The permit is taken here and released in the worker's finally block, so
    					// it stays held from queuing until the UI task counts down the latch.
    					if (!challengeSemaphore.tryAcquire()) {
    						Ln.i("Already a challenge pending, request_id=%s", request_id);
    						failure_callback.call(request_id.getRequestId(), 50160, "There is already a challenge pending.");
    						return 50160;
    					}
	
    					
    					workerExecutor.submit(new Runnable() {
    	
    						@Override
    						public void run() {
    							Ln.t("enter IDS.ids_manage_identity [Runnable] request_id=%s", request_id);
    							try {
    							
    								int errorHttpStatus = getBlockedTokenList().b(request_id.getRequestId());
    								
    								
    								if(errorHttpStatus != 0){
    									Ln.w("ids_manage_identity - request_id=%s - requests are blocked, http status ", request_id, errorHttpStatus);
    									failure_callback.call(request_id.getRequestId(), 50012, "HTTP-status "+errorHttpStatus+" : Requests blocked due to server error/under maintenance");
    									return;
    								}
    								
    								// ping server 
    								final int pingStatus = pingServer(request_id);
    								if(pingStatus != 0) {
    									Ln.w("pingServer request_id=%s failed", request_id);
    									final String info =  (pingStatus == -2) ? IDS_INFO_CA_FAIL : "pingServer failed"; 
    									failure_callback.call(request_id.getRequestId(), 50012, info);
    									return;
    								}
    								
    								Ln.t("enter IDS.do_manage_identity request_id=%s", request_id);										
    								
    								storage.h();
    								
    								final CountDownLatch doneSignal = new CountDownLatch(1);
    								final ManageIdentityWaiter waiter = new ManageIdentityWaiter(request_id, doneSignal);
    								
    								// ManageIdentityTask runs on the main looper. The worker waits
    								// on the latch until the waiter counts it down; an interrupt
    								// only logs, after which the permit is released.
    								UiThreadRunner.mainHandler.post(new ManageIdentityTask(request_id, manage_identity_callback, failure_callback, waiter));
    								
			    					// waiting for callback
			    					try {
			    						Ln.t("IDS.do_manage_identity request_id=%s awaiting", request_id);
			    						doneSignal.await();
			    						Ln.t("IDS.do_manage_identity request_id=%s done", request_id);
			    					} catch (final InterruptedException e) {
			    						Ln.e("IDS.do_manage_identity request_id=%s was interrupted, returning", request_id);
			    					} 
			    					
			    					Ln.t("exit IDS.do_manage_identity request_id=%s", request_id);

    							} catch (final Throwable t) {
    								Ln.e(t, "Uncaught Throwable in IDS.ids_manage_identity request_id=%s", request_id);
    								failure_callback.call(request_id.getRequestId(), 49999, t.toString());
    							} finally {
    								challengeSemaphore.release();
    								Ln.t("exit IDS.ids_manage_identity [Runnable] request_id=%s", request_id);
    							}
    						}
    	
    					});
    					
    					return 0;
    									
    			default:
    				Ln.e("IDS.ids_manage_identity manage_identity_type is set to unsupported value");
    				failure_callback.call(request_id.getRequestId(), 50006, "Invalid manage_identity_type value");
    				return 0;
    		}	

		} finally {
			Ln.t("exit IDS.ids_manage_identity request_id=%s manage_identity_type=%s", request_id, typeReq);
		}

	}
	
	/**
	 * Queued instead of applied directly, so it takes effect in order relative to other worker
	 * tasks.
	 */
	public static void setActivityContext(final Context context, final int flags) {
		Ln.t("enter IDS.setActivityContext startActivityContext=%s startActivityFlags=%x", context, flags);
		try {
			workerExecutor.submit(new ActivityContextTask(context, flags));
		} finally {
			Ln.t("exit IDS.setActivityContext startActivityContext=%s startActivityFlags=%x", context, flags);
		}
	}
	
	
	public static int ids_challenge(final Object context, final int challenge_type, final IChallengeCallback challenge_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {
		
		Ln.t("enter IDS.ids_challenge request_id=%s challenge_type=%s", request_id, challenge_type);
		
		return dispatchChallenge(context, challenge_type, challenge_callback, failure_callback, request_id);
	}

	private static int dispatchChallenge(final Object context, final int challenge_type, final IChallengeCallback challenge_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {
		
		// delivers failures on the UI thread
		final IFailureCallback uiFailureCallback = new IFailureCallback() {
			@Override
			public void call(final int requestId, final int result, final String info) {
				UiThreadRunner.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						failure_callback.call(requestId, result, info);
					}
				});
			}
		};
		
		try {
			
			switch (challenge_type) {
					case IDS_BBID_AUTH_USER:
					
						// This is the same permit manage identity uses, so an auth challenge and a
						// manage flow exclude each other.
						if (!challengeSemaphore.tryAcquire()) {
							Ln.i("Already a challenge pending request_id=%s", request_id);
							uiFailureCallback.call(request_id.getRequestId(), 50160, "There is already a challenge pending.");
							return 50160;
						}
		
						workerExecutor.submit(new Runnable() {
		
							@Override
							public void run() {
								Ln.t("enter IDS.do_challenge request_id=%s", request_id);
								try {
									int errorHttpStatus = getBlockedTokenList().b( request_id.getRequestId());
									
									if(errorHttpStatus != 0){
										Ln.w("ids_challenge - request_id=%s - requests are blocked, http status ", request_id, errorHttpStatus);
										uiFailureCallback.call(request_id.getRequestId(), 50012, "HTTP-status "+errorHttpStatus+" : Requests blocked due to server error/under maintenance");
										return;
									}
									
									// ping server 
									final int pingStatus = pingServer(request_id);
									if(pingStatus != 0) {
										Ln.w("pingServer request_id=%s failed", request_id);
										final String info =  (pingStatus == -2) ? IDS_INFO_CA_FAIL : "pingServer failed"; 
										uiFailureCallback.call(request_id.getRequestId(), 50012, info);
										return;
									}
									
									// Blocks the worker until the UI reports a result. On success
									// a refresh-token request follows; its errors are only logged
									// and never reach the caller's callbacks.
									boolean isSuccess = doChallenge(challenge_callback,	failure_callback, request_id);
									if(isSuccess){
										Ln.t("enter IDS.do_refresh_token request_id=%s", request_id);
										try {
											IDS.doRefreshToken(request_id);
										} catch (final Throwable t) {
											Ln.e(t, "Uncaught Throwable from IDS.do_refresh_token request_id=%s", request_id);
										} finally {
											Ln.t("exit IDS.do_refresh_token request_id=%s", request_id);
										}
									}
									
								} catch (final Throwable t) {
									Ln.e(t, "Uncaught Throwable in IDS.do_challenge request_id=%s", request_id);
									uiFailureCallback.call(request_id.getRequestId(), 49999, t.toString());
								} finally {
									challengeSemaphore.release();
									Ln.t("exit IDS.do_challenge request_id=%s", request_id);
								}
							}
		
						});
						return 0;
					// Email confirmation does not take the challenge semaphore and runs as an
					// ordinary worker task.
					case IDS_BBID_TRIGGER_EMAIL_CONF:
						Ln.t("enter ids_verify_email, request_id=%s", request_id);
						try {
							workerExecutor.submit(new VerifyEmailTask(request_id, context, challenge_callback, failure_callback));
						} finally {
							Ln.t("exit ids_verify_email, request_id=%s", request_id);
						}
						return 0;
					default:
						Ln.e("IDS.do_challenge challenge_type is set to unsupported value");
						// An unsupported type reports 50006 on the main thread, yet the method
						// still returns 0.
						uiFailureCallback.call(request_id.getRequestId(), 50006, "Invalid challenge_type value");
						return 0;
			}
			
		} finally {
			Ln.t("exit IDS.ids_challenge request_id=%s", request_id);
		}
	}
	
	// Asks the server to send (or confirm) the email verification for the current user
	static void doVerifyEmail(final IChallengeCallback challenge_callback, final IFailureCallback failure_callback,
			final RequestId request_id) throws MalformedURLException, CryptoException {
		// Checks the global block, then POSTs grant_type, refresh token and redirect_uri to the
		// confirmEmail path, signed the same way as doAzRequest. A 200 or 204 with a valid
		// response MAC calls challenge_callback with 1. Other statuses use the same error mapping
		// as doAzRequest, without the server-code argument.
		final int errorHttpStatus = blockedTokenList.b(request_id.getRequestId());
		if (errorHttpStatus != 0) {
			Ln.w("do_VerifyEmail - request_id=%s - requests are blocked, http status ", request_id, errorHttpStatus);
			failure_callback.call(request_id.getRequestId(), 50012, "HTTP-status "+errorHttpStatus+" : Requests blocked due to server error/under maintenance");
			return;
		}
		final String hmacKeySalt = storage.getClientNonce();
		final String hmacKeyPart = storage.getServerEntropy();
		if (storage.getRefreshToken() == null) {
			failure_callback.call(request_id.getRequestId(), 50154, "No existing req_token");
			return;
		}
		final String nonce = Entropy.randomToken();
		final URL url = new URL(baseUri.buildUpon().appendPath("confirmEmail").build().toString());
		Ln.d("url = %s", url);
		final PostBody body = new PostBody();
		body.add("grant_type", "id_token").add("refresh_token", storage.getRefreshToken()).add("redirect_uri", redirectUri);
		final String bodyString = body.getString();
		Ln.d("body length = %d", bodyString.length());
		final byte[] bodyBytes = StringUtils.toBytes(bodyString);
		final String prefix = storage.clientId + ":" + storage.getAppGuid() + ":" + nonce;
		final byte[] key = CryptoUtils.calculateSigningKey(hmacKeyPart, hmacKeySalt);
		final String authorization = prefix + ":" + CryptoUtils.signChallenge(prefix + ":" + bodyString, key);
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) url.openConnection();
			
			//Setup TLSv1.2 socket factory
			try {
				if (trustManagerFactory == null) {
					Ln.w("do_VerifyEmail - request_id=%d -- No Trust factory found!", request_id.getRequestId());
					failure_callback.call(request_id.getRequestId(), 50012, IDS_INFO_CA_FAIL);
					connection.disconnect();
					return;
				}
				final TLSSocketFactory tlsSF1 = new TLSSocketFactory(trustManagerFactory.getTrustManagers());
				Ln.t("doPingServer - request_id=%d --- setting trust factory to SSL socket", request_id.getRequestId());
				connection.setSSLSocketFactory(tlsSF1);
			} catch (final NoSuchAlgorithmException e) {
				Ln.e("do_VerifyEmail - request_id=%d - TLSSocketFactory creation -- NoSuchAlgorithm Exception !", request_id.getRequestId());
				failure_callback.call(request_id.getRequestId(), 50012, IDS_INFO_CA_FAIL);
				connection.disconnect();
				return;
			} catch (final KeyManagementException e) {
				Ln.e("do_VerifyEmail - request_id=%d - TLSSocketFactory creation -- KeyManagement Exception !", request_id.getRequestId());
				failure_callback.call(request_id.getRequestId(), 50012, IDS_INFO_CA_FAIL);
				connection.disconnect();
				return;
			} catch (final Exception e) {
				Ln.e("do_VerifyEmail - request_id=%d - TLSSocketFactory creation or in HttpsURLConnection -- " + e.getMessage(), request_id.getRequestId());
				failure_callback.call(request_id.getRequestId(), 50012, IDS_INFO_CA_FAIL);
				connection.disconnect();
				return;
			}
			
			if (connection.getSSLSocketFactory() == null) {
				Ln.w("do_VerifyEmail - request_id=%d - TLSSocketFactory creation -- Failed, CA pinning cannot be completed", request_id.getRequestId());
				failure_callback.call(request_id.getRequestId(), 50012, IDS_INFO_CA_FAIL);
				connection.disconnect();
				return;
			}
			
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setRequestProperty("Authorization", authorization);
			connection.setRequestProperty("User-Agent", userAgent);
			Ln.d("Content-Type: %s", connection.getRequestProperty("Content-Type"));
			Ln.d("Authorization: %s", connection.getRequestProperty("Authorization"));
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setFixedLengthStreamingMode(bodyBytes.length);
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(requestTimeoutMs);
			connection.setReadTimeout(requestTimeoutMs);
			final OutputStream outputStream = connection.getOutputStream();
			outputStream.write(bodyBytes);
			outputStream.close();
			final int httpResponseCode = connection.getResponseCode();
			final String responseBody = readResponseBody(connection);
			final Map<String, String> params = parseFormParams(responseBody);
			Ln.d("status: %d", httpResponseCode);
			Ln.d("response body: %s", responseBody);
			
			// Only 200 and 204 skip this block. A 302 is reported with -1, and 408 or 5xx is
			// recorded before the error field is parsed.
			if (httpResponseCode != 200 && httpResponseCode != 204) {
				if (httpResponseCode == 302) {
					final String errorInfo = "HTTP-status " + httpResponseCode + " : ids_verify_email redirected to "
							+ connection.getHeaderField("Location");
					failure_callback.call(request_id.getRequestId(), -1, errorInfo);
					return;
				}
				
				if (httpResponseCode == 408 || (httpResponseCode > 499 && httpResponseCode < 600)) {
					blockedTokenList.a(request_id.getRequestId(), httpResponseCode);
				}
				
				final String errorCode = urlDecode(params.get("error"));
				final String desp = urlDecode(params.get("error_description"));
				if (errorCode == null) {
					failure_callback.call(request_id.getRequestId(), 50012,
							"HTTP-status " + httpResponseCode + " : ids_verify_email failure with no error code");
					return;
				}
				
				int errorCodeNum;
				try {
					errorCodeNum = Integer.parseInt(errorCode);
				} catch (NumberFormatException ex) {
					failure_callback.call(request_id.getRequestId(), 50012,
							"HTTP-status " + httpResponseCode + " : ids_verify_email failure with non-numeric error code: " + errorCode);
					return;
				}
				
				final String errorInfo = "HTTP-status "+httpResponseCode+" : "+errorCodeNum + ": " + ((desp == null) ? "no error description" : desp);
				
				// Same grouping as doAzRequest: 70012, 70030 and 70038 map to 50154, 70025 and
				// 70039 map to 50156, and everything else maps to 50012.
				switch (errorCodeNum) {
					case 70012:
					case 70030:
					case 70038:
						failure_callback.call(request_id.getRequestId(), 50154, errorInfo);
						break;
					case 70025:
					case 70039:
						failure_callback.call(request_id.getRequestId(), 50156, errorInfo);
						break;
					default:
						Ln.w("do_VerifyEmail request_id=%s Request Failed with server error : %d", request_id, errorCodeNum);
						failure_callback.call(request_id.getRequestId(), 50012, errorInfo);
						break;
				}
				return;
			}
			
			// The MAC check applies to 204 as well. An empty 204 body with prefix "c:g:n" is
			// verified against a MAC of "c:g:n:".
			if (!CryptoUtils.signChallenge(prefix + ":" + responseBody, key).equals(connection.getHeaderField("x-authzservice-sig"))) {
				failure_callback.call(request_id.getRequestId(), 50012, "x-authzservice-sig doesn't verify");
				return;
			}
			
			if (httpResponseCode == 200) {
				Ln.d("Got 200 response for email confirmation ... Validation email has been sent");
			} else {
				Ln.d("Got 204 response for email confirmation ... email was already confirmed");
			}
			challenge_callback.call(request_id.getRequestId(), 1);
		} catch (final IOException e) {
			Ln.w(e, "IOException in do_VerifyEmail request_id=%s, %s", request_id, e.toString());
			failure_callback.call(request_id.getRequestId(), 50012, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Public wrapper that blocks the caller for up to requestTimeoutMs + 2000 ms and returns 0, -1
	 * or -2 as pingServer does.
	 */
	public static int doPing(final RequestId request_id){
		return pingServer(request_id);
	}
	
	/**
	 * Ping Server by calling version API in background, using blocking Queue
	 * @return 0 success, -2 CA trust failure, -1 failure
	 *    	  	
	 */
	private static int pingServer(final RequestId request_id){
		// Runs doPingServer on a new daemon thread and waits up to 62000 ms on a one-slot queue. A
		// timeout or interrupt returns -1 while the thread keeps running, and its late result goes
		// into a queue no one reads. The daemon flag keeps that thread from holding the process
		// open.
		Ln.t("enter pingServer request_id=%s", request_id);
		try {
			final ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(1);
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						queue.add(doPingServer(request_id));
					} catch (final Throwable t) {
						Ln.e(t, "Unexpected Throwable in pingServer");
						queue.add(-1);
					}
				}
			}, "pingServer-" + request_id);
			thread.setDaemon(true);
			thread.start();

			final Integer value;
			try {
				value = queue.poll(requestTimeoutMs + 2000, TimeUnit.MILLISECONDS);
				if (value == null) {
					Ln.w("Blocking queue timeout occurred");
				}
				
			} catch (final InterruptedException e) {
				Ln.w("Got an intrruption during pingServer queue poll...failing pingserver");
				return -1;
			}

			return (value != null) ? value : -1;
		} finally {
			Ln.t("exit pingServer request_id=%s", request_id);
		}
	}
		
	/**
	 * GETs the version path. It returns 0 on 200, -2 when trust cannot be set up or the handshake
	 * fails, and -1 otherwise; a 408 or 5xx is also recorded as a block. Unlike the signed POSTs,
	 * this request follows redirects.
	 */
	private static int doPingServer(final RequestId request_id) throws MalformedURLException {
		Ln.t("enter doPingServer request_id=%s", request_id);
		try {
			final URL url = new URL(baseUri.buildUpon().appendPath("version").build().toString());			   
			Ln.d("url = %s", url);
			HttpsURLConnection connection = null;
			try {
				connection = (HttpsURLConnection) url.openConnection();
				
				//Setup TLSv1.2 socket factory
				try {
					if (trustManagerFactory !=null) {
						final TLSSocketFactory tlsSF1 = new TLSSocketFactory(trustManagerFactory.getTrustManagers());
						Ln.t("doPingServer - request_id=%d --- setting trust factory to SSL socket", request_id.getRequestId());
						connection.setSSLSocketFactory(tlsSF1);
					} else {
					   Ln.w("doPingServer - request_id=%d --- No Trust factory found!", request_id.getRequestId());
					   connection.disconnect();
					   return -2;
				   }
				} catch (final NoSuchAlgorithmException e) {
					Ln.e("doPingServer - request_id=%d - TLSSocketFactory creation -- NoSuchAlgorithm Exception !", request_id.getRequestId());
					connection.disconnect();
					return -2;
				} catch (final KeyManagementException e) {
					Ln.e("doPingServer - request_id=%d - TLSSocketFactory creation -- KeyManagement Exception !", request_id.getRequestId());
					connection.disconnect();
					return -2;
				} catch (final Exception e) {
					Ln.e("doPingServer - request_id=%d - TLSSocketFactory creation or in HttpsURLConnection -- " + e.getMessage(), request_id.getRequestId());
					connection.disconnect();
					return -2;
				}
												
				//Ping Server only if TLSv1.2 socket configuration succeeded
				
				if (connection != null && connection.getSSLSocketFactory() != null) {
				
					connection.setRequestProperty("Connection", "close");
					connection.setRequestProperty("User-Agent", userAgent);
					connection.setRequestMethod("GET");
					connection.setInstanceFollowRedirects(true);
					connection.setConnectTimeout(requestTimeoutMs);
					connection.setReadTimeout(requestTimeoutMs);
	
					final int responseCode = connection.getResponseCode();
					Ln.d("status: %d", responseCode);
					
					if (responseCode == HttpURLConnection.HTTP_OK) {
						return 0;
					}else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || (responseCode > 499 && responseCode < 600)) {
						blockedTokenList.a(request_id.getRequestId(), responseCode);
					}
					Ln.w("non-200 status from doPingServer: %d", responseCode);
				
				} else {	   
					Ln.w("doPingServer - request_id=%d - TLSSocketFactory SSLSocketFactory was not set -- Failed, Failing Ping as CA pinning cannot be completed", request_id.getRequestId());
					if (connection != null) {
						connection.disconnect();
					}
					return -2;
				}
												
			} catch (final SSLHandshakeException ex) {
				// The callback receives a text naming the device build fields together with the
				// exception, and the ping returns -2 so callers report the CA trust failure.
				Ln.w(ex, "SSLHandshakeException in doPingServer request_id=%s - Cause : %s", request_id, String.valueOf(ex.getCause()));
				if(certRelatedExceptionCallback != null){
					final String fingerPrint = "SSLHandshakeException in doPingServer, Brand: "+Build.BRAND+", Device: "+Build.DEVICE+", Display: "+Build.DISPLAY+", Model: "+Build.MODEL+", Product: "+Build.PRODUCT+", SDK Version: "+Build.VERSION.SDK_INT;
					certRelatedExceptionCallback.onSslCertRelatedException(fingerPrint, ex);
				}
				if (connection != null) {
						connection.disconnect();
				}
				return -2;
			} catch (final IOException e) {
					Ln.w(e, "IOException in doPingServer request_id=%s, %s", request_id, e.toString());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} finally {
			Ln.t("exit doPingServer request_id=%s", request_id);
		}
		return -1;
	}
	
	/**
	 * Posts to the main thread a task that registers challenge listeners and starts LoginActivity
	 * with values read from storage. The worker then blocks on take with no timeout until a
	 * listener puts true or false into the queue. An interrupt returns false.
	 */
	private static boolean doChallenge(final IChallengeCallback challenge_callback,
			final IFailureCallback failure_callback, final RequestId request_id) {

		final ArrayBlockingQueue<Boolean> queue = new ArrayBlockingQueue<Boolean>(1);

		UiThreadRunner.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Ln.t("enter uiThread.do_challenge request_id=%s", request_id);
				try {							
					ChallengeListener.start(context, new IChallengeCallback() {
						@Override
						public void call(final int requestId, final int result) {
							
							challenge_callback.call(requestId, result);
							queue.add(true);
							// Authenticated state is set only after the caller's callback has run
							// and the result has been queued.
							UserAuthState.setAuthState(UserAuthState.AuthState.AUTHENTICATED);
						}
					}, new IFailureCallback() {
						@Override
						public void call(final int requestId, final int result, final String info) {
							failure_callback.call(requestId, result, info);
							queue.add(false);
							
						}
					});
					//Fireing login activity 
					LoginActivity.startChallenge(activityContext, activityFlags, request_id, 
										baseUri, storage.clientId, storage.getAppGuid(),
										storage.getRefreshToken(), storage.f(), redirectUri, userAgent);
				} finally {
					Ln.t("exit uiThread.do_challenge request_id=%s", request_id);
				}
			}
		});
		// waiting for callback
		Ln.t("IDS.do_challenge request_id=%s waiting", request_id);
			try {
				final Boolean value = queue.take();
				return value;
			} catch (final InterruptedException e) {
				Ln.e("IDS.do_challenge request_id=%s was interrupted", request_id);
			} finally {
				Ln.t("IDS.do_challenge request_id=%s done", request_id);
			}
		return false;
	}
	
	public static int ids_cancel_challenge() {
		Ln.t("enter IDS.ids_cancel_challenge");
		return cancelChallengeInternal();
	}

	/**
	 * Uses the application context stored at init and returns 0 whatever cancelChallenge does.
	 */
	private static int cancelChallengeInternal() {
		try {
			LoginActivity.cancelChallenge(context);
		} finally {
			Ln.t("exit IDS.ids_cancel_challenge");
		}
		return 0;
	}

	public static int ids_clear_identity() {
		Ln.t("enter IDS.ids_clear_identity");
		return clearIdentityInternal();
	}

	private static int clearIdentityInternal() {
		try {
			// The locks are nested as storage, then tokenCache. Any other code that needs both
			// should take them in this order to avoid a deadlock. Both objects must exist, so this
			// requires init.
			synchronized (IDS.storage) {
				synchronized (tokenCache) {
					storage.a(null, null, null);
					Ln.t("clearChallengeCode -- going to remove chalenge code from storage!");
					storage.a.edit().remove("challenge_code").commit();
					
					storage.h();
					Ln.d("clearBBMDiplayName -- going to remove BBM Display name from storage!");
					storage.a.edit().remove("bbmdn").commit();
					
					TokenTempCache.d("urn:bbid:v1:bbmalaska");
					TokenTempCache.d("urn:bbid:v1:sipalaska");
					TokenTempCache.d("urn:bbid:v1:bbmchannels-alaska");
					TokenTempCache.d("urn:bbid:v1:dreams-ad-alaska");
					TokenTempCache.d("urn:bbid:v1:dreams-tag-alaska"); 
					TokenTempCache.d("urn:bbid:v1:icrs-xplatform");
					TokenTempCache.d("urn:bbid:v1:gist-xplatform");
					TokenTempCache.d("urn:bbid:v1:xplatform-bbmapi");
					
					// clear black and backed off lists for tokens
					blockedTokenList.a(1); // use this for BlackListed tokens
					blockedTokenList.a(2); //use this for tokens with Back off
				
					// The auth state is reset inside the locks after all stored and cached entries
					// are cleared.
					UserAuthState.setAuthState(UserAuthState.AuthState.NO_USER_ACC);
				}
			}
		} finally {
			Ln.t("exit IDS.ids_clear_identity");
		}
		return 0;
	}
	
	private static String getAppVersionName(final Context context)
	  {
		 String versionName = "";
		  try {
		      // Returns "" when the package cannot be found or has no version name; the result
		      // ends the User-Agent string.
		      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		      if (packageInfo.versionName != null)	{
		    	    versionName = packageInfo.versionName;
		    	    
		    	    if(versionName.isEmpty()){
		    	    	versionName = "";
		    	    }
		      }
		    }
		  catch (final PackageManager.NameNotFoundException e) {
		      Ln.e(e, "Exception while getting PackageInfo - could not get package version");
		      
		    }
		  
		  return versionName;
	  }	
	
	// checks that appliesTo requested is supported 
	private static boolean isSupportedAppliesTo(final String appliesTo){
		// Exact, case-sensitive matches against eight URNs. A null appliesTo throws.
		// flushAllCachedUserData and clearIdentityInternal use the same eight values, so the three
		// lists need to change together.
		if (appliesTo.equals("urn:bbid:v1:sipalaska") ||
		    appliesTo.equals("urn:bbid:v1:bbmalaska") ||
		    appliesTo.equals("urn:bbid:v1:bbmchannels-alaska") ||
		    appliesTo.equals("urn:bbid:v1:dreams-ad-alaska") ||
		    appliesTo.equals("urn:bbid:v1:dreams-tag-alaska") ||
		    appliesTo.equals("urn:bbid:v1:icrs-xplatform") ||
		    appliesTo.equals("urn:bbid:v1:gist-xplatform") ||
		    appliesTo.equals("urn:bbid:v1:xplatform-bbmapi")) {
			
			return true;
		}
		return false;
	}
	
	//Wrapper method for static hashing function
	/**
	 * The library's "claims" answer less its ecoid entries; null stays null.
	 */
	static String removeEcoidPartFromLibResponseClaims(final String claims) {
		// The -1 limit keeps empty parts, and parts starting with "ecoid" in any case are dropped.
		// For example, "name=x;ECOID=1;;ecoid2" splits into "name=x", "ECOID=1", "" and "ecoid2"
		// and yields "name=x;". A leading empty part adds nothing, because the separator is
		// written only once sb is non-empty.
		if (claims == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (final String part : claims.split(";", -1)) {
			if (!part.toLowerCase(java.util.Locale.ROOT).startsWith("ecoid")) {
				sb.append(sb.length() > 0 ? ";" : "").append(part);
			}
		}
		return sb.toString();
	}

	public static String hashEcoId(final String ecoId) {
		// Delegates to CryptoUtils.hashEcoid; the same hash is what the property paths log for
		// urn:bbid:uid.
		return CryptoUtils.hashEcoid(ecoId);
	}
	
	//Wrapper method for static exception reporting function
	public static void logException(final Throwable t) {
		Ln.e(t, "Exception in JNI, or unhandled Java Throwable");
	}
	
	//Getter method for redirectUri
	static final String getRedirectUri() {
		return redirectUri;
	}
	
	//Getter method for baseUri
	static final Uri getBaseUri() {
		return baseUri;
	}
	
	//Getter method for useAgent
	static final String getUserAgent() {
		return userAgent;
	}
	
	//Getter method for workerExecutor
	static final ExecutorService getWorkerExecutor() {
		return workerExecutor;
	}
	
	/**
	 * Implemented through JNI. init calls it with the stored ecosystem for logging and for the
	 * User-Agent.
	 */
	private static native String getVersionString(String ecosystem);
	
	/**
	 * Backs ids_get_version with the ecosystem stored at init.
	 */
	private static native int getVersion(String ecosystem);
	
	// Refresh BaseUri (FQDN) 
	public static void refreshBaseUri(final String fqdn) {
		if((fqdn == null) || fqdn.trim().isEmpty() || !isInitialized()) {
			return;
		}
		Ln.i("Received the refreshBaseUri to [fqdn= %s]", fqdn);
		final String fqdnLowerCase = fqdn.toLowerCase();
		// Check for a changed and valid URL
		if(!fqdnLowerCase.equals(baseUri.toString()) && URLUtil.isValidUrl(fqdnLowerCase)){
			// This local shadows the field, which is why the assignment below goes through
			// IDS.baseUri.
			final Uri baseUri = Uri.parse(fqdnLowerCase);
			// only "https" scheme with "/authzservice" path is accepted
			if ((baseUri.getScheme().equals("https")) && ("/authzservice".equals(baseUri.getPath()))) {
				IDS.baseUri = baseUri;
				Ln.i("FQDN has been updated to %s", fqdnLowerCase);
			}

		} else {
			// This branch also runs when the value equals the current base URI.
			Ln.t("refreshBaseUri received malformed URL [fqdn=%s]", fqdnLowerCase);
		}
	}
	
	/***
	ids_add_phone: start the phone add flow for the primary phone.
	It runs in two steps:
	Step1: start the flow with request_type = IDS_BBID_SMS_START; the code must be empty.
	Step2: verify with request_type = IDS_BBID_SMS_VERIFY and the 4 digit verification code.
	
	@param phone_number phone number of the subscriber.
	@param code the verification code needed to verify (depends on request_type)
	@param request_type SmsRequestType.RequestType
	@return 0 on success, otherwise an error code.
	*/
	public static int ids_add_phone(final String phone_number,final String code, final SmsRequestType.RequestType request_type) {
		// Runs synchronously and can block the caller for up to 62000 ms in sendSmsRequest. It
		// returns 50504 before init, validatePhone's code for a bad type or number, and 50015 for
		// a bad code. A type that passes validation but is neither START nor VERIFY returns -1.
		int status = -1;
		if (!isInitialized() || storage == null){
			Ln.w("ids_sms_flow: IDS is not initialized or BBID storage is not initialized");
			status = 50504;
			return status;
		}
		status = validatePhone(request_type, phone_number);
		if ( status != 0) {
			return status;
		}
		status = -1;
		if (SmsRequestType.RequestType.IDS_BBID_SMS_START == request_type){
			if (!(code == null || code.isEmpty())) {
				Ln.w("ids_add_phone: verificate code field should be empty for start flow");
				status = 50015;
				return status;
			} else {
				// The fixed text "password" is sent as the password argument and encrypted into
				// the password field like any other value.
				status = sendSmsRequest(request_type, phone_number, "password" );
			}
			
		} else if (SmsRequestType.RequestType.IDS_BBID_SMS_VERIFY == request_type){
			if (code == null || code.isEmpty()) {
				Ln.w("ids_add_phone: verification code field cannot be empty for verify flow");
				status = 50015;
				return status;
			} 
			
			else if (!code.matches("^[0-9]{4}$")) {
				Ln.w("ids_add_phone: verification code must be 4 digits");
				status = 50015;
				return status;
			} 
			
			// the verification code is sent prefixed with "?"
			status = sendSmsRequest(request_type, phone_number, "?" + code );
		}
		return status;
	}
	
	/***
	ids_add_secondary_phone: start the secure phone add flow for a non-primary phone.
	It runs in two steps:
	Step1: start the flow with request_type = IDS_BBID_SMS_START; the password must be set and the code empty.
	Step2: verify with request_type = IDS_BBID_SMS_VERIFY and the 4 digit verification code; the password must be empty.
	@param phone_number phone number of the subscriber. (Must be a Secondary phone)
	@param password The secure phone password needed to start the flow.
	@param code the verification code needed to verify the flow (depends on request_type)
	@param request_type SmsRequestType.RequestType
	@return 0 on success, otherwise an error code.
	*/
	public static int ids_add_secondary_phone(final String phone_number,final String password,final String code, final SmsRequestType.RequestType request_type) {
		// START needs a password whose trimmed length is 6..20 and an empty code. VERIFY needs an
		// empty password and a 4-digit code. The password is sent untrimmed even though the length
		// check uses the trimmed text.
		int status = -1;
		if (!isInitialized() || storage == null){
			Ln.w("ids_sms_flow: IDS is not initialized or BBID storage is not initialized");
			status = 50504;
			return status;
		}
		status = validatePhone(request_type, phone_number);
		if ( status != 0) {
			return status;
		}
		
		if (SmsRequestType.RequestType.IDS_BBID_SMS_START == request_type){
			if (password == null || password.isEmpty()) {
				Ln.w("ids_add_secondary_phone: password field cannot be empty for start flow");
				status = 50015;
				return status;
			}
			
			final int length = password.trim().length();
			
			if ((length > maxPasswordLength) || (length < minPasswordLength)) {
				Ln.w("ids_add_secondary_phone: incorrect password length.");
				status = 50015;
				return status;
			} else if (!(code == null ||code.isEmpty())) {
				Ln.w("ids_add_secondary_phone: verificate code field should be empty for start flow");
				status = 50015;
				return status;
			} 
		} else if (SmsRequestType.RequestType.IDS_BBID_SMS_VERIFY == request_type){
			if (!(password == null || password.isEmpty())) {
				Ln.w("ids_add_secondary_phone: password field should be empty for verify flow");
				status = 50015;
				return status;
			} else if (code == null || code.isEmpty()) {
				Ln.w("ids_add_secondary_phone: verification code field cannot be empty for verify flow");
				status = 50015;
				return status;
			} else if (!code.matches("^[0-9]{4}$")) {
				Ln.w("ids_add_phone: verification code must be 4 digits");
				status = 50015;
				return status;
			} 
		}
		status = -1;
		if (SmsRequestType.RequestType.IDS_BBID_SMS_START == request_type)
			status = sendSmsRequest(request_type, phone_number, password);
		else if (SmsRequestType.RequestType.IDS_BBID_SMS_VERIFY == request_type)
			status = sendSmsRequest(request_type, phone_number, code);
		
		return status;
	}
	
	/**
	 * The regex requires digits, exactly one hyphen and digits again. "1-5551234" returns 0, while
	 * "15551234", "+1-555" and "1-555-1234" return 50514. A blank number or an invalid type
	 * returns 50015.
	 */
	private static int validatePhone(final SmsRequestType.RequestType request_type, final String phone_number ){
		int status = -1;
		if (!SmsRequestType.isValidEnum(request_type)) {
			Ln.w("ids_sms_flow: requestType is not valid");
			status = 50015;
			return status;
		}
		if (phone_number == null || "".equals(phone_number.trim())) {
			Ln.w("ids_sms_flow: phone number is not valid",phone_number);
			status = 50015;
			return status;
		} else if(!(phone_number.matches("^[0-9]+(-[0-9]+)$"))){
			// using regex to parse phone number and validate
			Ln.w("ids_sms_flow: phone number %s is malformed", phone_number);
			status = 50514;
			return status;
			}
		status = 0;
		return status;
	}
	
	/**
	 * Runs the request on a daemon thread and waits up to requestTimeoutMs + 2000 ms. A timeout
	 * returns 50503 and an interrupt returns -1; a late result is left in the unread queue.
	 */
	private static int sendSmsRequest(final SmsRequestType.RequestType request_type, final String phone_number, final String password) {
		final ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(1);
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					queue.add(sendSmsRequestToServer(request_type, phone_number, password));
				} catch (final Throwable t) {
					Ln.e(t, "Unexpected Throwable in ids_sms_flow sendSmsRequestToServer");
					queue.add(-1);
				}
			}
		}, "idsSmsFlow");
		thread.setDaemon(true);
		thread.start();
		
		Integer value;
		try {
				value = queue.poll(requestTimeoutMs + 2000, TimeUnit.MILLISECONDS);
			if (value == null) {
				Ln.w("ids_sms_flow Blocking queue timeout occurred");
				value = 50503;
			}
			
		} catch (final InterruptedException e) {
			Ln.w(e, "Got an interruption during ids_sms_flow queue poll...failing ids_sms_flow");
			value = -1;
		}
		Ln.d("ids_sms_flow result is %d",value );
		return value;
	}
	
	
	private static int sendSmsRequestToServer(final SmsRequestType.RequestType request_type, final String phone_number, final String password) {

		final String clientId;
		final String appGUID;
		final String hmacKeySalt;
		final String hmacKeyPart;
		final String requestToken;	
		
		// Step 1 --- Check Request_Token presence  --------------------------------------	
		synchronized (IDS.storage) {
		
			// All five values are read together under the storage lock. If any is null the flow
			// returns 50154 before any crypto or network work.
			clientId = IDS.storage.clientId;
			appGUID = IDS.storage.getAppGuid();
			hmacKeySalt = IDS.storage.getClientNonce();
			hmacKeyPart = IDS.storage.getServerEntropy();
			requestToken = IDS.storage.getRefreshToken();
			
	        if ((clientId == null) || (appGUID == null) || (hmacKeySalt == null)||(hmacKeyPart == null) || (requestToken == null)){
	              Ln.w("ids_sms_flow: user is not authenticated.");
	              final int status = 50154;
	              return status;
	        }    
			
		}
				
	// Step 1 - Check Request_Token presence - END --- ------------------------------	
		
	// Step 2-- Crypto Time -------------------------
		final byte[] key;
		final byte[] bodyBytes;
		String encPhoneNo;
		String encPassword;
		final String authorization;
	
		try {
			// Phone and password are encrypted with the signing key itself, so the server needs
			// the same entropy and nonce pair to read them.
			key = CryptoUtils.calculateSigningKey(hmacKeyPart, hmacKeySalt);
			//encrypt phone_number and password 
			encPhoneNo = encryptField(phone_number, key);
			encPassword = encryptField(password, key);

		} catch (final CryptoException e) {
			Ln.e(e, "ids_sms_flow: Crypto Exception while create token secret key");
			return -1;
		} catch (UnsupportedEncodingException e) {
			Ln.e(e, "ids_sms_flow: UnsupportedEncodingException while encoding content.");
			return -1;
		} catch (GeneralSecurityException e) {
			Ln.e(e, "ids_sms_flow: GeneralSecurityException while encrypting content.");
			return -1;
		} catch (Exception e) {
			Ln.e(e, "ids_sms_flow: exception.");
			return -1;
		}
		
		String stepType = "start";
		if (SmsRequestType.RequestType.IDS_BBID_SMS_VERIFY == request_type){
			stepType = "verify";
		} 
		final PostBody bodyObj = new PostBody();		
		bodyObj.add("grant_type", "id_token").add("id_token", requestToken)
		   .add("redirect_uri", redirectUri).add("state", "secphone")
		   .add("request_type", stepType)
		   .add("phone_number", encPhoneNo).add("password", encPassword);
		final String body = bodyObj.getString();
		bodyBytes = body.getBytes();
		// Unlike doAzRequest, the prefix ends with the stored client nonce rather than a fresh
		// per-request nonce.
		final String prefix = clientId + ":" + appGUID + ":" + hmacKeySalt;
		
		String signature = null;
		try {
			signature = CryptoUtils.signChallenge(prefix + ":" + body, key);
		} catch (final CryptoException e) {
			Ln.e(e, "ids_sms_flow: Crypto exception while creating signature for Authroziation Header");
			return -1;
		}
		
		authorization = prefix + ":" + signature;
		
	// Step 2-- Crypto Time - END -------------------------
		
	 // Step 3 - set the url ----------------
		
		final URL url;
		try {
			url = new URL(baseUri.buildUpon().appendPath("secphone").build().toString());
		} catch (MalformedURLException e) {
			Ln.e("ids_sms_flow: URL is not correctly formed.");
			return -1;
		}
		
		Ln.d("url = %s", url);
		HttpsURLConnection connection = null;
		
	// Step 3 - set the url - END ----------------
		
		int responseCode;
		String responseBody;
		Map<String, String> paramsFromServer;
		
		try {

			connection = (HttpsURLConnection) url.openConnection();
			
			//Setup TLSv1.2 socket factory
			if (trustManagerFactory !=null) {
				final TLSSocketFactory tlsSF1 = new TLSSocketFactory(trustManagerFactory.getTrustManagers());
				connection.setSSLSocketFactory(tlsSF1);
			        if (connection.getSSLSocketFactory() != null) {
				    connection.setRequestProperty("Connection", "close");
				    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				    connection.setRequestProperty("Authorization", authorization);
				    connection.setRequestProperty("User-Agent", userAgent);
				    connection.setRequestMethod("POST");
				    connection.setFixedLengthStreamingMode(bodyBytes.length);

				    connection.setInstanceFollowRedirects(false);
				    connection.setConnectTimeout(requestTimeoutMs);
				    connection.setReadTimeout(requestTimeoutMs);

				    final OutputStream outputStream = connection.getOutputStream();
				    outputStream.write(bodyBytes);
				    outputStream.close();
				} else {
				   Ln.w("ids_sms_flow: TLSSocketFactory creation -- Failed");
				   return 50012;
				}

			   } else {
				   Ln.w("ids_sms_flow: No Trust factory found!");
				   return 50012;
	        }
			responseCode = connection.getResponseCode();
			responseBody = readResponseBody(connection);
			paramsFromServer = parseFormParams(responseBody);
			Ln.d("status: %d", responseCode);
			Ln.d("response body: %s", responseBody);
			Ln.d("body params: %s", paramsFromServer);
		
		} catch (final IOException e) {
				String addr;
				try {
					final InetAddress inetAddress = InetAddress.getByName(url.getHost());
					addr = (inetAddress != null) ? inetAddress.getHostAddress() : "unknown";
				} catch (final UnknownHostException e1) {
					addr = "unknown";
				}
				Ln.e(e, "IOException in ids_sms_flow: host=%s, %s", addr, e.toString());
				return 50012;
		} catch (NoSuchAlgorithmException e) {
			Ln.e(e, "ids_sms_flow: TLSSocketFactory creation -- NoSuchAlgorithm Exception !");						
			return 50012;
		} catch (KeyManagementException e) {
			Ln.e(e, "ids_sms_flow: TLSSocketFactory creation -- KeyManagement Exception !");						
			return 50012;
		} catch (Exception e) {
			Ln.e(e, "ids_sms_flow: error in TLSSocketFactory creation or in HttpsURLConnection -- ");						
			return 50012;
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
        // The error field is decoded before the status is examined, so both the success and the
        // fallback paths can use it.
        String errorCode = urlDecode(paramsFromServer.get("error"));
		// A 200 or 204 must pass the MAC check first, and only a 200 with no error field returns
		// 0. A 204 or an error-bearing 200 falls through to the mapping below, and a 204 without
		// an error gives 50012.
		if( responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT ) {
			final byte[] keyResp = key;
			final String signedText = prefix + ":" + responseBody;
			
			String responseMac;
			try {
				responseMac = CryptoUtils.signChallenge(signedText, keyResp);
			} catch (CryptoException e) {
				Ln.e(e, "ids_sms_flow: Crypto exception while compute signature to verify response header");
				return 50012;
			}
			if (!responseMac.equals(connection.getHeaderField("x-authzservice-sig"))) {
				Ln.w("ids_sms_flow: signature verification failed");
				return 50012;
			}
			
			if (responseCode == HttpURLConnection.HTTP_OK && errorCode == null){
				Ln.w("ids_sms_flow: success httpResponseCode=%d", responseCode);
				return 0;
			}
			
		}else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || (responseCode > 499 && responseCode < 600)) {
			Ln.w("ids_sms_flow : server in maintenance mode httpResponseCode=%d",responseCode );
			return 50012;
			}
		if(errorCode != null){
			final int result = mapSmsErrorCode (responseCode, errorCode);
			return result;
		}
		return 50012;
	}
	/**
	 * Encrypts the UTF-8 bytes with AES/CBC/PKCS5Padding under the given key and a 16-byte IV of
	 * zeros, then base64-encodes the result. The key must be 16, 24 or 32 bytes, or init throws.
	 * For example, a 10-byte phone number pads to 16 bytes and encodes to 24 characters.
	 */
	private static String encryptField (final String inbyte, byte[] key) throws UnsupportedEncodingException, GeneralSecurityException {
		
		final SecretKeySpec ivSpec = new SecretKeySpec(key, "AES");
		final byte[] byteKey = inbyte.getBytes ("UTF-8");
		
		byte[] bytes = new byte[16];		
		Arrays.fill(bytes, (byte)0x0);	
		final IvParameterSpec paramSpec = new IvParameterSpec (bytes); 
        final Cipher ecipher = Cipher.getInstance ("AES/CBC/PKCS5Padding");
        ecipher.init (Cipher.ENCRYPT_MODE, ivSpec, paramSpec);
        final byte[] bouy = ecipher.doFinal (byteKey);
		 
		return StringUtils.base64encode(bouy);
	}
	
	/**
	 * Maps a numeric server error to a library code; for example, "70059" gives 50504. Non-numeric
	 * text and unlisted codes give 50012. The 70038/70030/70012 and 70039/70025 groups match the
	 * mapping in doAzRequest.
	 */
	private static int mapSmsErrorCode(int httpStatus, String error){
		// mapping IS error code and HTTP status codes to IDS error code
        int isStatus;
        final int errorCode;
        try {
        		errorCode = Integer.parseInt(error);
        }catch (NumberFormatException ex) {
                Ln.e("ids_sms_flow: failure with non-numeric error code %s httpResponseCode=%d", error, httpStatus);
                return 50012;
        }
        switch(errorCode){
                case 70059:
                {
                	isStatus = 50504;
                	Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;          
                case 70065:
                {
                	isStatus = 50505;
                	Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70054:
                {
                	isStatus = 50506;
                	Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70056:
                {
                        isStatus = 50507;
                        Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70060:
                {
                        isStatus = 50508;
                        Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70061:
                {
                        isStatus = 50509;
                        Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70062:
                {
                        isStatus = 50510;
                        Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70063:
                {
                        isStatus = 50511;
                        Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70064:
                {
                        isStatus = 50512;
                        Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70066:
                {
                    isStatus = 50513;
                    Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70027:
                {
                    isStatus = 50515;
                    Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70038:
                case 70030:
                case 70012:
                {
                  isStatus = 50154;
                  Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                case 70039:
                case 70025:
                {
                	isStatus = 50156;
                	Ln.w("ids_sms_flow: SMSErrorCode=%d IDSErrorCode=%d", errorCode, isStatus);
                }
                break;
                default:
                {
                	isStatus = 50012;
                }
        }
        
        return isStatus;
        
	}
	
	// initializes once; later calls are skipped
    public static synchronized void init_with_ecosystem(final Context context, final String ecosystem)
    {
    	// The method is static synchronized, so concurrent callers are serialized. The first call
    	// fixes the ecosystem, and later calls, even with a different ecosystem, change nothing.
    	if (initialized) {
    		Ln.i("init_with_ecosystem has been called before -- skipping init");
    	} else {
    		
			// The order of the steps matters. storage is needed by the client-id option; the boot
			// flush and auth state come before the cache and list exist; and initialized is set
			// only once every step has run.
			IDS.ecosystem = ecosystem;
			
			Ln.setLogFileBasePath(context.getFilesDir().getAbsolutePath()+"/logs", IDS.ecosystem);
			
			IDS.context = context;
			
			storage = new BBIDStorage(IDS.context, IDS.ecosystem);
			
			Ln.i("android.os.Build.BRAND: %s",Build.BRAND);
			Ln.i("android.os.Build.DEVICE: %s",Build.DEVICE);
			Ln.i("android.os.Build.DISPLAY: %s",Build.DISPLAY);
			Ln.i("android.os.Build.MODEL: %s",Build.MODEL);
			Ln.i("android.os.Build.PRODUCT: %s",Build.PRODUCT);
			Ln.i("android.os.Build.VERSION.RELEASE: %s",Build.VERSION.RELEASE);

			// Only this first native call is wrapped. The later getVersionString calls in this
			// method are not.
			try{
				Ln.t("Init - IDS native library loaded, version: %s", getVersionString(IDS.ecosystem));
			}catch(UnsatisfiedLinkError e){
				Ln.e(e,"Init - IDS native library is not loaded!");
			}
			
			// Generate the app GUID once; it is part of the Authorization header of the requests
			if (storage.getAppGuid() == null) {
				final String app_uid = UUID.randomUUID().toString();
				storage.a.edit().putString("app_guid", app_uid).commit();
			}
			
			// ecosystem must be non-null because equals is called on it. An unlisted value such as
			// "qa" still stays in IDS.ecosystem for storage and version calls, while the endpoints
			// are set for production.
			if ( ecosystem.equals(IDS_ECOSYSTEM_STR) || ecosystem.equals(IDS_ECOSYSTEM_BETA) ||
					ecosystem.equals(IDS_ECOSYSTEM_BBM_STAGING) || ecosystem.equals(IDS_ECOSYSTEM_INTEGRATION) ||
					ecosystem.equals(IDS_ECOSYSTEM_PRODUCTION) || ecosystem.equals(IDS_ECOSYSTEM_DEV) ||
					ecosystem.equals("eval") || ecosystem.equals(IDS_ECOSYSTEM_STAGING) ) {
				IDS.ids_set_option(IDS_OPT_ECOSYSTEM, ecosystem);
				Ln.t("Init - the eco system is set according to configuration - %s", ecosystem);
			} else {
				ids_set_option(IDS_OPT_ECOSYSTEM, IDS_ECOSYSTEM_PRODUCTION);
				Ln.t("Init - the eco system is defaulted to Production");
				
			}
			
			//Flush all local Black lists, back off lists and RP tokens after every boot
			
			final long currentBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
			// The boot instant is the wall clock minus the time elapsed since boot. For example,
			// 1,000,000 - 400,000 gives 600,000. Within one boot later launches compute about the
			// same value. A reboot, a first run where the stored value is 0, or a wall-clock
			// change over 1000 ms triggers the flush.
			final long prevBootTime = storage.a.getLong("LAST_BOOT_TIME", 0);

			if ( Math.abs(prevBootTime - currentBootTime) > 1000 ){
				Ln.w("Init - Boot time doesn't match (old boot time : %d) - mark to Blow away all Tokens", prevBootTime );
				
				flushAllStoredUserData(); 
				 
				Ln.t("Init - Storing the new Boot time - %d", currentBootTime);
				storage.a.edit().putLong("LAST_BOOT_TIME", currentBootTime).commit();
			} 

			
			//Setting up UserState according to stored session tokens - Keep AFTER Blow away of all RP tokens, properties in init()
			if ( (storage.f() == null) && (storage.getRefreshToken() == null) ) { //if there is no challenge code and no refresh token in storage
				// No challenge code and no refresh token gives NO_USER_ACC; a challenge code
				// without a refresh token gives NOT_AUTHENTICATED; a refresh token gives
				// AUTHENTICATED whatever f() returns.
				UserAuthState.setAuthState(UserAuthState.AuthState.NO_USER_ACC);
			} else if ( (storage.getRefreshToken() == null) ) { //refresh token is null, but challenge code is not.
				UserAuthState.setAuthState(UserAuthState.AuthState.NOT_AUTHENTICATED);
			} else {
				UserAuthState.setAuthState(UserAuthState.AuthState.AUTHENTICATED);
			} 
			// The token cache and the blocked-token list are created only here. Any ids_set_option
			// client-id flush earlier in init therefore used the storage-only path.
			Ln.t("Init - creating new temp token cache");
			
			// create RP tokens temp cache
			tokenCache = new TokenTempCache();
			// blockedTokenList Hashmap to store blacklisted tokens and backed off requests
			blockedTokenList = new BlockedTokenList(storage.i(), storage.k(), storage.getReqBackOffConfig(), storage.getRequestBackOff() );
			
			//App Version
			String verStr = getAppVersionName(context);
			Ln.i("IDS App package version string : %s", verStr);
			Ln.i("IDS version : %s", getVersionString(IDS.ecosystem));
			
			//App and Model specific user agent
			userAgent = "BBIdentity"+" Android"+"/"+getVersionString(IDS.ecosystem)+"/"+Build.VERSION.RELEASE+"/"+Build.MODEL+" ("+Build.BRAND+")"+"/"+verStr;
			// The agent has the form BBIdentity Android/<library version>/<OS release>/<model>
			// (<brand>)/<app version>.
			Ln.d("User-Agent: "+userAgent);
			
			//Initialize startActivity flags and context
			setActivityContext(context, 268500992);
			
			//Setup Ca trust pinning
			setupCaPinning(context);
			// Set even when setupCaPinning left trustManagerFactory null, so a true isInitialized
			// does not mean HTTPS requests can succeed.
			initialized = true;
		}
	}

	
	/**
	 * Holder class whose Handler is bound to the main looper, so Runnables posted from the worker
	 * or from any other thread run on the main thread.
	 */
	private final static class UiThreadRunner {
		private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Native client id strings. applyOption picks one of them per ecosystem and stores it as the
	 * client id.
	 */
	private static native String getDevClientString();
	private static native String getProdClientString();
	
}
