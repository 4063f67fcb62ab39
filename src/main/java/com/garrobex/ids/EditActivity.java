/*
 * Runs an in-app WebView that posts a signed manageAccount request and turns the server's redirect
 * into one success or failure result. onCreate takes the token, client id, app guid, nonce and
 * entropy from one of two places. An internal start through startEditView supplies them as intent
 * extras. A start from the BBM UI reads them from IDS storage, after taking the challenge
 * semaphore and the account queue. Every URL the WebView loads is checked by handleRedirect, which
 * calls finishSucceeded or finishFailed. The finished flag lets only the first outcome count. In
 * the BBM mode the page stays hidden behind a spinner until the JavaScript bridge reports that it
 * is done.
 */
package com.garrobex.ids;

import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * Allow the user to edit (add phone) their account.
 */
public class EditActivity extends WebActivity {

	/**
	 * Set only when the caller extra equals the BBM UI value. It selects reporting through
	 * setResult, plus release of the semaphore and queue, instead of ManageIdentityListener
	 * callbacks.
	 */
	private boolean bbmLaunched = false;
	RelativeLayout rootLayout = null;
	ImageView backgroundImage = null;
	/**
	 * Assigned only in the BBM mode. onBackPressed sets it back to null, which turns postUrl and
	 * pageDone into no-ops.
	 */
	WebView webView = null;
	ProgressBar progressBar = null;
	/**
	 * Created in the BBM mode to load the page. It is cancelled on back press or when pageDone
	 * runs.
	 */
	private PingAsync pingTask = null;	
	/**
	 * Checked and set under the activity lock by both finish methods, so only the first outcome is
	 * reported. onDestroy reports a generic failure if it is still false while finishing.
	 */
	private boolean finished = false;
	public EditActivity() {
		super("EditActivity");		
	}
	
	/**
	 * The IDS_INTERNAL caller extra makes onCreate read every parameter from these extras instead
	 * of from storage. NEW_TASK is needed when context is not an Activity.
	 */
	public static void startEditView(Context context, RequestId request_id,
			Uri baseUri, String clientId, String appguid, String redirectUri,
			String clientNonce, String serverEntropy, String reqToken, String userAgent) {
		
		Intent intent = new Intent().setClass(context, EditActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("com.garrobex.ids.REQUEST_ID", request_id.getRequestId())
                .putExtra("com.garrobex.ids.BASE_URI", baseUri)
                .putExtra("com.garrobex.ids.CLIENT_ID", clientId)
                .putExtra("com.garrobex.ids.APP_GUID", appguid)
                .putExtra("com.garrobex.ids.REDIRECT_URI", redirectUri)
                .putExtra("com.garrobex.ids.PREV_CLIENT_NONCE", clientNonce)
                .putExtra("com.garrobex.ids.PREV_SERVER_ENTROPY", serverEntropy)
                .putExtra("com.garrobex.ids.NEXT_REQTOKEN", reqToken)
                .putExtra("com.garrobex.ids.USER_AGENT", userAgent)
                .putExtra("IDS_ACTIVITY_INTENT_CALLER", "IDS_INTERNAL");
	
		context.startActivity(intent);
	}
	
	/**
	 * Takes a late verification PIN from the "pin" extra and types it into the page's vercode
	 * field, then clicks the verify link. If that field is absent, the script does nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//last second PIN arrived
		Ln.t("EditActivity", "Received message from the Broad Cast");	
		String pin = intent.getExtras().get("pin").toString();
		Ln.t("EditActivity", "Received PIN");
		// Escape the PIN so it cannot break out of the JavaScript string literal.
		String safePin = pin.replace("\\", "\\\\").replace("'", "\\'");
		
		// The escape order matters. For the PIN a'b, backslashes are escaped first and then
		// quotes, giving a\'b. In the other order the added backslash would itself be doubled to
		// a\\'b, which ends the string literal early.
		String javaScript = "javascript:( function () { if( document.getElementById('formId:vercode') != null){"
				+ " document.getElementById('formId:vercode').value='"
				+ safePin + "';"
				+ "document.getElementById('formId:verifyCodecommandLink').click();}} ) ()";			
		webView.loadUrl(javaScript);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent current_intent = getIntent();

		// The caller extra picks the mode. The BBM UI value uses storage, IDS_INTERNAL uses the
		// intent extras, and any other value, including a missing one, finishes silently.
		String superExtra = current_intent
				.getStringExtra("IDS_ACTIVITY_INTENT_CALLER");
		if (superExtra != null && superExtra.equals("IDS_ACTIVITY_CALLER_BBM_UI"))
			bbmLaunched = true;

		String upgrade = null;
		String reqToken = null;
		String clientId = null;
		String appGuid = null;
		String clientNonce = null;
		String serverEntropy = null;
		String redirectUri = null;
		Uri baseUri = null;
		String userAgent = null;

		if (!bbmLaunched) {
			String callerInternal = superExtra;
			if (callerInternal != null
					&& callerInternal.equals("IDS_INTERNAL")) {
				// A missing request id extra becomes -1.
				requestId = new RequestId(getIntent().getIntExtra(
						"com.garrobex.ids.REQUEST_ID", -1));
				baseUri = getIntent().getParcelableExtra("com.garrobex.ids.BASE_URI");
				clientId = getIntent().getStringExtra("com.garrobex.ids.CLIENT_ID");
				appGuid = getIntent().getStringExtra("com.garrobex.ids.APP_GUID");
				reqToken = getIntent().getStringExtra("com.garrobex.ids.NEXT_REQTOKEN");
				redirectUri = getIntent().getStringExtra(
						"com.garrobex.ids.REDIRECT_URI");
				clientNonce = getIntent().getStringExtra("com.garrobex.ids.PREV_CLIENT_NONCE");
				serverEntropy = getIntent().getStringExtra("com.garrobex.ids.PREV_SERVER_ENTROPY");
				userAgent = getIntent().getStringExtra("com.garrobex.ids.USER_AGENT");
				Ln.t("EditActivity request_id=%s onCreate", requestId);
			} else {
				Ln.e("EditActivity - ERROR - next intent not present and this activity is not ivoked internally - ignore silently");
				finish();
				return;
			}
		} else {
			requestId = new RequestId();
			upgrade = getIntent().getStringExtra("upgrade");

			//Default to a failed result with an unknown error.
			Intent data = new Intent();
			data.putExtra("IDS_ACTIVTY_RESULT",
					49999);
			data.putExtra("IDS_ACTIVTY_INFO",
					"EditActivity failed on unknown reason");
			// Presets a failed result (-2 with 49999). A BBM caller therefore sees a failure if
			// the activity exits before any explicit result is set.
			this.setResult(-2, data);

			// tryAcquire does not block, so a second concurrent login or edit fails at once with
			// 50160. unlockQueue is false because nothing has been acquired yet.
			if (!IDS.challengeSemaphore.tryAcquire()) {

				Ln.w("EditActivity request_id=%s onCreate With next Intent : "
								+ "Cannot continue Challenge/Manage is already pending",
						requestId);

				finishFailed(50160,
						"A login/edit activity is already pending.", false);
				return;
			}

			// A nonzero code becomes the failure status. unlockQueue true releases both the queue
			// and the semaphore taken above.
			int acc_q_result_code = acquireAccountQueue();

			if (acc_q_result_code != 0) {
				finishFailed(acc_q_result_code,
						"Error while acquiring manage acc queue lock", true);
				return;
			}

			Ln.t("EditActivity - onCreate request_id=%s - Acquired challenge semaphore", requestId);

			// finish here leaves finished false. onDestroy then reports 49999 through
			// finishFailed, which releases the semaphore and the queue.
			if (IDS.getStorage() == null) {
				Ln.t("EditActivity - request_id=%s onCreate IDS Library is not initialized with context.",
						requestId);
				finish();
				return;
			}

			// Reload and all the reads happen under the storage lock, so the token, nonce and
			// entropy come from one snapshot.
			synchronized (IDS.getStorage()) // we want to protect our information
											// from being updated by another
											// thread
			{

				IDS.getStorage().reload();

				reqToken = IDS.getStorage().getRefreshToken();
				// A missing refresh token fails with 50154. In the BBM mode finishFailed also sets
				// the state to NOT_AUTHENTICATED.
				if (reqToken == null) {
					Ln.w("EditActivity request_id=%s onCreate With next Intent : "
									+ "No existing Request Token", requestId);
					finishFailed(50154,
							"Request token not found, cannot proceed with manage account intent",
							true);
					return;
				}

				clientId = IDS.getStorage().clientId;
				appGuid = IDS.getStorage().getAppGuid();
				clientNonce = IDS.getStorage().getClientNonce();
				serverEntropy = IDS.getStorage().getServerEntropy();

			}

			redirectUri = IDS.getRedirectUri();
			baseUri = IDS.getBaseUri();
			userAgent = IDS.getUserAgent();
			Ln.t("EditActivity request_id=%s onCreate With next Intent", requestId);
		}

		mRequestId = requestId;
		final WebView browser = new WebView(this);
		// A new tracker is set up and cleared before any load. Each intercepted or overridden URL
		// is then passed to trackUrl.
		m_cookieTracker = new CookieTracker();
		m_cookieTracker.setAcceptCookies();
		m_cookieTracker.clearCookies(requestId);
		browser.getSettings().setJavaScriptEnabled(true);
		// Exposes JSInterface to page scripts as window.HTMLOUT. The scripts injected in
		// onPageFinished call its two methods.
		browser.addJavascriptInterface(new JSInterface(), "HTMLOUT");
		final String redirect = redirectUri;
		browser.setWebViewClient(new WebViewClient() {

			// Runs for every resource request, not just navigations, so a redirect is caught in
			// either place. Returning null lets the WebView fetch normally. Both hooks may see the
			// same URL, and the finished flag makes only the first one count.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				Ln.d("Intercept? " + url);
				m_cookieTracker.trackUrl(url);
				handleRedirect(redirect, url);
				return null; // return null means WebView should load the url as normal
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Ln.d("Override? " + url);
				m_cookieTracker.trackUrl(url);
				Uri url_request = Uri.parse(url);
				String host = url_request.getHost();
				// Links to the two hosts in this pattern open in an external viewer instead of the
				// WebView. It returns true even when no app can handle the intent, so the WebView
				// never loads them.
				if(host != null && host.matches( "^www\\.(bbm|blackberry)\\.com$" ))
				{
					Ln.t("Override [edit flow] - Opening the URL in external browser");
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, url_request);
						startActivity(browserIntent);
					} catch (ActivityNotFoundException anf) {
						Ln.w(anf, "Override [Edit flow] - Exception during opening external browser - ActivityNotFoundException");
					}
				    return true; // this (true) means that redirect was handled (even if its a not ours).
				}
				return handleRedirect(redirect, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Ln.w("onReceivedError errorCode=%d description=%s failingUrl=%s",
						errorCode, description, failingUrl);
				// Any load error ends the flow with 50012 and the WebView's description.
				finishFailed(50012, description, true);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{

				// The SSL error ends the flow as failure 50012, with the primary error code
				// appended to the message.
				Ln.e("EditActivity onReceivedSslError Request id = %d, "
						+ "SSL error code = %d",
						requestId.getRequestId(), error.getPrimaryError());
				finishFailed(50012,
						"EditActivity SSL Error code = "
								+ error.getPrimaryError(), true);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Two scripts run per finished page. The first reveals the WebView only if an
				// element with id content exists. The second passes the whole markup to the error
				// check.
				browser.loadUrl("javascript:( function () { if( document.getElementById('content') != null) window.HTMLOUT.pageDone();} ) ()");
				//parse HTML body to check if there are errors.  We want to capture the actually errors from the config server
				browser.loadUrl("javascript:( function () { var markup = document.documentElement.innerHTML; window.HTMLOUT.pageDoneErrorCheck(markup);} ) ()");

			}

		});

		String url = baseUri.buildUpon().appendPath("manageAccount").build()
				.toString();

		// Builds clientId:appGuid:clientNonce. The upgrade case appends :nagToAddPhone to the text
		// that gets signed.
		StringBuilder propsBuilder = new StringBuilder(clientId);
		propsBuilder.append(':');
		propsBuilder.append(appGuid);
		propsBuilder.append(':');
		propsBuilder.append(clientNonce);

		boolean nagToAddPhone = false;
		String props = propsBuilder.toString();

		// Only the exact value nagToAddPhone turns this on; any other upgrade value is ignored.
		if (upgrade != null && !upgrade.trim().isEmpty() && upgrade.equals("nagToAddPhone")) {

			props = props + ":nagToAddPhone";
			nagToAddPhone = true;
		}

		// handleRedirect later requires the redirect's state to equal manageAccount.
		PostBody postbody = new PostBody()
				.add("grant_type", "id_token").add("id_token",
						reqToken).add("redirect_uri", redirectUri)
				.add("state", "manageAccount");

		String sig = null;
		try {

			// use entropy value from the server to generate the signing key.
			byte[] signingKey = CryptoUtils.calculateSigningKey(serverEntropy, clientNonce);
			// The signature covers props, a colon, then the body string, keyed from the server
			// entropy and the client nonce.
			sig = CryptoUtils.signChallenge(props + ":" + postbody.getString(), signingKey);

		} catch (CryptoException e) {
			Ln.e("EditActivity request_id=%s Crypto exception while creating "
							+ "signature for ManageIdentity post operation", requestId);
			finishFailed(49999,
					"Crypto exception while creating signature for ManageIdentity", true);
			return;
		}

		// The client_secret sent does not contain the :nagToAddPhone text that was signed. Instead
		// it is clientId:appGuid:nonce:sig, with :base64(upgrade) added in the nag case.
		props = propsBuilder.toString() + ':' + sig;

		if (nagToAddPhone) {

			//append the base64 encoded form of nagToAddPhone to the client secret
			String b64nagInfo = StringUtils.base64encode(upgrade.getBytes());
			props += ':' + b64nagInfo;
		}

		postbody.add("client_secret", props);

		Ln.d("postUrl %s", url);

		browser.getSettings().setUserAgentString(userAgent);
		// The internal mode shows the WebView at once and posts directly. The BBM mode builds a
		// layout with a hidden WebView, an optional image and a spinner, then hands loading to
		// PingAsync.
		if (!bbmLaunched) {
			setContentView(browser);

			browser.postUrl(url, StringUtils.toBytes(postbody.getString()));
		} else {

			webView = browser;
			rootLayout = new RelativeLayout(this);
			// The image's id 1 is the anchor for the BELOW rule on the spinner.
			rootLayout.setId(99);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			rootLayout.setLayoutParams(lp);

			//Apply background color for the view
			int backgroundColor = current_intent.getIntExtra(
					"IDS_ACTIVITY_BBM_BG", 0);
			// 0 means no colour extra was given, so the defaults stay.
			if (backgroundColor != 0) {
				rootLayout.setBackgroundColor(backgroundColor);
				webView.setBackgroundColor(backgroundColor);
			}

			//setup the background image
			int backgroundImageId = current_intent.getIntExtra(
					"IDS_ACTIVITY_BBM_IMG", 0);
			backgroundImage = new ImageView(this);
			backgroundImage.setId(1);
			if (backgroundImageId != 0) {
				Drawable image = getResources().getDrawable(backgroundImageId);
				backgroundImage.setImageDrawable(image);

				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				rootLayout.addView(backgroundImage, imgParams);
			}

			//apply layout params for webview
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// Stays hidden until pageDone shows it, so only the background and spinner are visible
			// while loading.
			browser.setVisibility(View.GONE);
			rootLayout.addView(browser, layoutParams);

			//set up the progressbar
			progressBar = new ProgressBar(this);
			progressBar.setVisibility(View.GONE);

			//set a Spinner Drawable
			int spinnerId = current_intent
					.getIntExtra("IDS_ACTIVITY_BBM_SPINNER", 0);
			if (spinnerId != 0) {
				Drawable spinner = getResources().getDrawable(spinnerId);
				progressBar.setIndeterminateDrawable(spinner);
			}
			RelativeLayout.LayoutParams params;
			// With an image, the spinner sits 10dp below it and is centred horizontally; without
			// one, it is centred in the parent.
			if (backgroundImageId != 0)
			{
				params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.BELOW, 1);
				params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
		           .getDisplayMetrics());
				rootLayout.addView(progressBar, params);
			}
			else {
				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootLayout.addView(progressBar, params);
			}
			setContentView(rootLayout);

			//load the url
			pingTask = new PingAsync();
			// The URL and body string go to PingAsync rather than being posted here. The postUrl
			// override below posts into webView.
			pingTask.execute(new String[]{url, postbody.getString()});	
			//Show the progress bar if the page is still loading after 3 seconds.
			Handler handler = new Handler();
			// After 3000 ms the spinner appears if the ping is still running or the WebView is
			// still hidden. A load that already ran pageDone leaves it hidden.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if ((pingInProgress ||
						webView != null && webView.getVisibility() == View.GONE) &&
						progressBar!= null)  {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// isFinishing separates a real end from a destroy for recreation. A real end with no
		// result yet reports 49999, so a result is always sent.
		if (this.isFinishing()) {
			Ln.t("EditActivity request_id=%s onDestroy - Final", requestId);
			if (!finished) {
				finishFailed(49999,
						"EditActivity failed EditActivity failed - unknown reason",
						true);
			}
		} else {
			Ln.t("EditActivity request_id=%s onDestroy - Might be a restart",
					requestId);
			// On recreation the new instance's onCreate tries to acquire the semaphore again. It
			// is released here so that attempt does not fail with 50160.
			if (bbmLaunched) {
				Ln.t("EditActivity request_id=%s onDestroy - Releasing challenge semaphore during restart",
						requestId);
				IDS.challengeSemaphore.release();
			}
		}

	}
		@Override
	public void onBackPressed() {
		// Back counts as a cancel through finishSucceeded(-2). The BBM caller gets RESULT_CANCELED
		// with 50152, and the internal listener gets success code 1.
		Ln.t("EditActivity request_id=%s onBackPressed -- Exiting webview and calling it as success", requestId);
		// Nulling webView turns pending pageDone runnables and postUrl into no-ops.
		webView = null;
		// Stops the loading task so a late page load cannot change anything after exit.
		if (pingInProgress)
		{
			if (pingTask != null)
			{
				pingTask.cancel(true);
			}
			pingTask = null;
			pingInProgress = false;
		}
		finishSucceeded(-2);
	}
	
	/**
	 * The check and set under the activity lock make the first of several racing outcomes win;
	 * later calls return at once. In the internal mode the result argument is ignored and the
	 * listener always gets 1.
	 */
	private void finishSucceeded(int result) {
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
		}
		Ln.t("EditActivity succeeded request_id=%s", requestId);
		if (bbmLaunched) {
			Ln.t("EditActivity - succeed request_id=%s - Releasing challenge semaphore", requestId);
			// Releases the queue and the semaphore taken in the BBM branch of onCreate.
			releaseAccountQueue();
			IDS.challengeSemaphore.release();

			// -2 means back or cancel and yields RESULT_CANCELED. Any other value yields 2.
			if (result == -2) {
				Intent data = new Intent();
				data.putExtra("IDS_ACTIVTY_RESULT",
						50152);
				data.putExtra("IDS_ACTIVTY_INFO",
						"User pressed back.");
				this.setResult(RESULT_CANCELED, data);
			} else {
				this.setResult(2);
			}
		} else {
			ManageIdentityListener.manageIdentitySucceeded(EditActivity.this, requestId, 1);
		}
		finished = true;
		finish();
	}
	
	@Override
	protected final void finishFailed(int statusCode, String errorDesc, boolean unlockQueue) {
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
		}
		Ln.t("EditActivity failed request_id=%s result=%d info=%s",
				requestId, statusCode, errorDesc);
		if (bbmLaunched) {
			Ln.t("EditActivity with Intent failed request_id=%s result=%d info=%s",
					requestId, statusCode, errorDesc);
			if (unlockQueue) {
				Ln.t("EditActivity - fail request_id=%s - Releasing challenge semaphore", requestId);
				releaseAccountQueue();
				IDS.challengeSemaphore.release();
			}

			Intent data = new Intent();
			data.putExtra("IDS_ACTIVTY_RESULT", statusCode);
			data.putExtra("IDS_ACTIVTY_INFO", errorDesc);

			// handleRedirect builds descriptions as "<code>: <text>". For "70025: deleted", the
			// prefix 70025 yields result 2 even though the status is 50156. That status then also
			// sets NO_LONGER_VALID below.
			String errorPrefix = (errorDesc != null && errorDesc.contains(":"))
					? errorDesc.substring(0, errorDesc.indexOf(":")) : "";
			if (errorPrefix.equals("70025")) {
				Ln.t("EditActivity - account is successfully deleted.");
				this.setResult(2, data);
			} else {
				this.setResult(-2, data);
			}

			// Auth state changes only in the BBM mode. The internal mode passes the status to the
			// listener.
			if (statusCode == 50154
					|| statusCode == 50004) {
				UserAuthState.setAuthState(UserAuthState.AuthState.NOT_AUTHENTICATED);
			}

			if (statusCode == 50156) {
				UserAuthState.setAuthState(UserAuthState.AuthState.NO_LONGER_VALID);
			}
		} else {
			ManageIdentityListener.manageIdentityFailed(EditActivity.this,
					requestId, statusCode, errorDesc);
		}
		finished = true;
		finish();
	}
	
	/**
	 * Intercept the redirect from the authentication flow.
	 */
	private boolean handleRedirect(String redirectUri, String url) {
		if (!url.toLowerCase(Locale.US).startsWith(redirectUri.toLowerCase(Locale.US))) {
			return false;
		}
		
		Ln.t("EditActivity request_id=%s done", requestId);
		Ln.d("EditActivity request_id=%s done: %s", requestId, url);
		Uri uri = Uri.parse(url);
		
		// Check for state information.
		String state = uri.getQueryParameter("state");
		// Any state parameter decides the outcome, and only manageAccount counts as success. Error
		// parameters are then ignored.
		if (state != null) {
			// Check if state is correct.
			if (state.equals("manageAccount")) {
				Ln.t("EditActivity request_id=%s STATE INFO MATCHED - calling success", requestId);
				finishSucceeded(0);
			} else {
				Ln.e("EditActivity request_id=%s NO STATE INFO found: %s", requestId, url);
				finishFailed(49999,
						"State parameter does not match the original manage "
								+ "account request", true);
			}
			return true;
		}

		// Check for error response.
		String resultError = uri.getQueryParameter("error");
		String resultErrorDescription = uri
				.getQueryParameter("error_description");
		int errorCode;
		try {
			// A missing error parameter reaches parseInt as null, which throws. That yields 50012
			// with "Result error 'null' is not a valid integer".
			errorCode = Integer.parseInt(resultError);
		} catch (NumberFormatException nfe) {
			finishFailed(
					50012,
					"Result error '" + resultError
							+ "' is not a valid integer", true);
			return true;
		}

		// For example, error=70020&error_description=x gives "70020: x" and fails with 50503.
		String description = errorCode
				+ ": "
				+ (resultErrorDescription != null ? resultErrorDescription
						: "no error description");

		// Maps server codes to library statuses. 70051 (cancel) and 70052 (nag turned off) count
		// as success, and unknown codes give 49999.
		switch (errorCode) {
		case 70012:
		case 70030:
		case 70038:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(50154, description, true);
			break;
		case 70020:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(50503, description, true);
			break;
		case 70025:
		case 70039:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(50156, description, true);
			break;
		case 70028:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(50501, description, true);
			break;
		case 70050:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(49999, description, true);
			break;
		case 70051:
			Ln.t("EditActivity request_id=%s MANAGEACCOUNT_CANCELLED - calling success", requestId);
			finishSucceeded(-2);
			break;
		case 70052:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			Ln.w("EditActivity request_id=%s Nag/Prompt to add phone is turned off", requestId);
			finishSucceeded(0);
			break;
		case 70053:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(50502, description, true);
			break;
		default:
			Ln.w("EditActivity request_id=%s Request Failed with server error : %d", requestId, errorCode);
			finishFailed(49999, description, true);
		}

		// Returns true for every URL that matched the redirect prefix, so the WebView never
		// navigates to it.
		return true;
		
	}

	@Override
	protected final void postUrl(String url, String postbody) {
		if (webView != null) {
			webView.postUrl(url, StringUtils.toBytes(postbody));
		}
		
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the highest trim level finishes. onDestroy then reports a failure if no result was
		// sent yet.
		if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
			Ln.t(" System is running low on memory and process is about to be killed by OS.");
			finish();
		}
	}

	/**
	 * Bridge methods run on a WebView background thread, not the UI thread, so view changes are
	 * posted with runOnUiThread.
	 */
	public class JSInterface
	{
		@JavascriptInterface
		public void pageDone() {
			if (webView != null && webView.getVisibility() == View.GONE)
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Checks again because a back press may have cleared webView between the
						// outer check and this run.
						if (webView == null)
							return;
						webView.setVisibility(View.VISIBLE);
						// Clearing the flag and cancelling the task stop the 3-second timer from
						// showing the spinner after the page is visible.
						pingInProgress = false;
						if (pingTask != null)
						{
							pingTask.cancel(true);
						}
						if(progressBar!= null)
							progressBar.setVisibility(View.GONE);

					}
				});
			}
		}
		@JavascriptInterface
		public void pageDoneErrorCheck(String content)
		{
			// Only markup containing error_description= is passed to handleErrorPage.
			if (content.contains("error_description="))
			{
				Ln.d(content);
				handleErrorPage(content);
			}
		}
	}
}
