/*
 * Lets another app ask for authorization through an intent, and returns the outcome with
 * setResult. For the connect action, onCreate builds the consent screen, registers bbmListener and
 * starts setupStateTask. That task waits for an authorized account and a successful setup state,
 * fingerprints the caller's signing certificate and sends the first authorizeApp request.
 * bbmListener then either fills in the app details and shows the grant page, or, once a code
 * arrives, returns it and asks for permission to write contacts before finishing. The Allow
 * listener sends the second request using packageName, fingerprint and serviceId held here, and
 * these fields and the view state are saved and restored when the activity is recreated.
 */
package com.norvanor;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvanor.ads.AdsModel;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.contacts.ContactsSyncHelper;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.ChannelSubscriber;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Serves two intent actions. CONNECT_TO_BBM shows an authorization screen and exchanges
 * authorizeApp messages with the data model. VERIFY_BBMID checks the supplied bbmId against the
 * logged-in user with no UI. The caller gets RESULT_OK on success, 1 with an "error" extra on
 * failure, and RESULT_CANCELED when the user denies.
 */
public class SdkInterfaceActivity extends BaliWatchedActivity {
    /**
     * Caller's package name, set from getCallingActivity once its signature has been
     * fingerprinted; package-private so the Allow listener can send it with the second request.
     */
    String packageName;
    private ProgressBar progressBar;
    /**
     * Service id from a grant-required response; the Allow listener needs it to be non-empty,
     * sends it once and then clears it.
     */
    String serviceId;
    private ObservingImageView appIconView;
    /**
     * Kept so the icon can be loaded again after the activity is recreated.
     */
    private String appIconUrl;
    private TextView displayNameView;
    private TextView developerNameView;
    private TextView termsOfServiceView;
    private String termsOfServiceUrl;
    /**
     * Cookie from the latest authorizeAppResponse, returned to the caller as the "context" extra
     * on success.
     */
    private String cookie;
    /**
     * Lowercase hex of the SHA-256 digest of the caller's first signing certificate: 64 characters
     * for a 32-byte digest.
     */
    String fingerprint;
    /**
     * True while the grant page, not the progress bar, is visible; saved so a recreated activity
     * shows the same page.
     */
    private boolean grantPageShown;
    private ScrollView scrollView;
    /**
     * Receives data-model messages but acts only on authorizeAppResponse; after each response it
     * handles, it removes itself or is removed by finishWithError.
     */
    final ConsumerListener bbmListener;
    /**
     * Runs the first authorization step once the account is authorized and setup has succeeded.
     */
    private final ConditionalMonitor setupStateTask;
    /**
     * Finishes the activity when the contacts permission is denied, keeping whatever result was
     * already set.
     */
    final PermissionUtils.PermissionDeniedCallback finishOnDeniedCallback;

    /**
     * All three callbacks are built here because they capture this activity; none of them runs
     * until onCreate or the permission flow registers, starts or passes it.
     */
    public SdkInterfaceActivity() {
        this.bbmListener = new ConsumerListener() {
            @Override
            public final void onMessage(ServiceLayerMessage nativeMessage) {
                // A null message ends the flow with GeneralError; messages of any other type fall
                // through and are ignored.
                if (nativeMessage == null) {
                    Logger.error("SdkInterfaceActivity: Unexpected null message", new Object[0]);
                    SdkInterfaceActivity.this.finishWithError("GeneralError");
                } else if (nativeMessage.type.equals("authorizeAppResponse")) {
                    Logger.debug("SdkInterfaceActivity: Handling authorizeAppResponse");
                    JSONObject msgJSON = nativeMessage.payload;
                    // The cookie is stored before the response is checked, so the code branch can
                    // put it in the result.
                    SdkInterfaceActivity.this.cookie = msgJSON.optString("cookie");
                    JSONObject jsonObj = msgJSON.optJSONObject("response");
                    if (jsonObj == null) {
                        Logger.error("SdkInterfaceActivity: Unexpected null response json = " + msgJSON, new Object[0]);
                        SdkInterfaceActivity.this.finishWithError("GeneralError");
                        return;
                    }
                    Logger.debug("SdkInterfaceActivity: Handling json");
                    // optString gives an empty string when "error" is absent, so only a non-empty
                    // value counts as a failure; it is passed on unchanged as the caller's "error"
                    // extra.
                    String result = jsonObj.optString("error");
                    if (TextUtils.isEmpty(result)) {
                        boolean grantRequired = jsonObj.optBoolean("grantRequired");
                        Logger.debug("SdkInterfaceActivity: AuthorizedAppResponse grantRequired = " + grantRequired);
                        // grantRequired means the user must still approve: the app details are
                        // shown and the flow waits for a button. Otherwise the response must carry
                        // the authorization code.
                        if (grantRequired) {
                            Logger.info("SdkInterfaceActivity: Handle authorizeAppResponse1");
                            if (jsonObj.has("appProperties")) {
                                JSONObject appPropertiesJSON = jsonObj.optJSONObject("appProperties");
                                if (appPropertiesJSON == null) {
                                    Logger.error("SdkInterfaceActivity: Unexpected null appProperties", new Object[0]);
                                    SdkInterfaceActivity.this.finishWithError("GeneralError");
                                    // Removed here because this early return skips the removal at
                                    // the end of the success branch.
                                    Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                                    return;
                                }
                                String displayName = appPropertiesJSON.optString("displayName");
                                // Empty fields leave the layout's default text in place.
                                if (!TextUtils.isEmpty(displayName)) {
                                    SdkInterfaceActivity.this.displayNameView.setText(displayName);
                                }
                                String developerName = appPropertiesJSON.optString("developerName");
                                if (!TextUtils.isEmpty(developerName)) {
                                    SdkInterfaceActivity.this.developerNameView.setText(developerName);
                                }
                                String iconUrl = appPropertiesJSON.optString("iconUrl");
                                if (!TextUtils.isEmpty(iconUrl)) {
                                    Logger.debug("SdkInterfaceActivity: Loading image url = " + iconUrl);
                                    SdkInterfaceActivity.this.appIconUrl = iconUrl;
                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(iconUrl, SdkInterfaceActivity.this.appIconView);
                                }
                                SdkInterfaceActivity.this.showLoginPrompt(displayName);
                            }
                            // Only a non-empty serviceId replaces the stored one, which the Allow
                            // listener needs for the second request.
                            if (jsonObj.has("serviceId")) {
                                String responseServiceId = jsonObj.optString("serviceId");
                                if (!TextUtils.isEmpty(responseServiceId)) {
                                    SdkInterfaceActivity.this.serviceId = responseServiceId;
                                }
                            }
                            // The grant page is shown even when appProperties is absent; the views
                            // then keep their defaults.
                            SdkInterfaceActivity.this.showGrantPage();
                        } else {
                            Logger.info("SdkInterfaceActivity: Handle authorizeAppResponse2");
                            String code = jsonObj.optString("code");
                            if (TextUtils.isEmpty(code)) {
                                Logger.error("SdkInterfaceActivity: Unexpected null or empty code", new Object[0]);
                                SdkInterfaceActivity.this.finishWithError("GeneralError");
                            } else {
                                // Success result: "code" from the response, the cookie as
                                // "context" when there is one, and the fixed API version 1.1.
                                Intent resultIntent = new Intent();
                                if (!TextUtils.isEmpty(SdkInterfaceActivity.this.cookie)) {
                                    resultIntent.putExtra("context", SdkInterfaceActivity.this.cookie);
                                }
                                resultIntent.putExtra("code", code);
                                resultIntent.putExtra("apiVersion", "1.1");
                                SdkInterfaceActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                                // Request code 26 links this request to
                                // onRequestPermissionsResult. When the call returns true, contacts
                                // sync starts and the activity finishes here; otherwise finishing
                                // is left to the permission result or the denied callback.
                                if (PermissionUtils.hasOrRequestPermission(SdkInterfaceActivity.this, Manifest.permission.WRITE_CONTACTS, 26, R.string.rationale_write_contacts_services, SdkInterfaceActivity.this.finishOnDeniedCallback)) {
                                    ContactsSyncHelper.initialize();
                                    SdkInterfaceActivity.this.finish();
                                }
                            }
                        }
                        // Removed after both the grant-required and the code responses; the Allow
                        // listener adds it back before sending the second request.
                        Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                        return;
                    }
                    Logger.error("SdkInterfaceActivity: Received authorizedAppResponse error = " + result, new Object[0]);
                    SdkInterfaceActivity.this.finishWithError(result);
                }
            }

            @Override
            public final void onClosed() {
            }
        };
        this.setupStateTask = new ConditionalMonitor() {
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                Logger.info("SdkInterfaceActivity: Attempting to send authorizeApp1");
                ServiceLayer.AuthState authState = Alaskaki.getInstance().getSettingsState();
                // A missing account cannot resolve by waiting, so it finishes with NoBbmUser
                // instead of returning false.
                if (authState == ServiceLayer.AuthState.NO_USER_ACCOUNT) {
                    Logger.error("SdkInterfaceActivity: BBM not logged in. Returning back to the app.", new Object[0]);
                    SdkInterfaceActivity.this.finishWithError("NoBbmUser");
                    return true;
                } else if (authState != ServiceLayer.AuthState.AUTHORIZED) {
                    return false;
                } else {
                    Logger.info("SdkInterfaceActivity: BBM logged in. Waiting for bbmcore setupState");
                    if (!Alaskaki.getDataModel().getGlobal("setupState").getValue().optString("state").equals("Success")) {
                        return false;
                    }
                    Logger.info("SdkInterfaceActivity: Bbmcore setupState Success. Sending authorizeApp1 msg");
                    Intent intent = SdkInterfaceActivity.this.getIntent();
                    if (intent == null) {
                        Logger.error("SdkInterfaceActivity: Unexpected null callingIntent", new Object[0]);
                        SdkInterfaceActivity.this.finishWithError("GeneralError");
                        return true;
                    }
                    String appId = intent.getStringExtra("appId");
                    String appContext = intent.getStringExtra("context");
                    String endpointId = intent.getStringExtra("endpointId");
                    String appCode = intent.getStringExtra("appCode");
                    String minApiVersion = intent.getStringExtra("minApiVersion");
                    Alaskaki.getSessionModel();
                    String browserUserAgent = AdsModel.getUserAgent(SdkInterfaceActivity.this);
                    Logger.debug("SdkInterfaceActivity: authorizeApp1 appId=" + appId);
                    Logger.debug("SdkInterfaceActivity: authorizeApp1 context=" + appContext);
                    Logger.debug("SdkInterfaceActivity: authorizeApp1 endpointId=" + endpointId);
                    Logger.debug("SdkInterfaceActivity: authorizeApp1 minApiVersion=" + minApiVersion);
                    Logger.debug("SdkInterfaceActivity: authorizeApp1 browserUserAgent=" + browserUserAgent);
                    // getCallingActivity is only non-null when this activity was started for a
                    // result, and it is the source of the caller's package name.
                    ComponentName callingActivity = SdkInterfaceActivity.this.getCallingActivity();
                    if (callingActivity == null) {
                        Logger.error("SdkInterfaceActivity: Unexpected null calling activity. Ignoring", new Object[0]);
                        SdkInterfaceActivity.this.finishWithError("GeneralError");
                        return true;
                    } else {
                        String packageName = callingActivity.getPackageName();
                        try {
                            // Without GET_SIGNATURES
                            // packageInfo.signatures is not filled in.
                            PackageInfo packageInfo = SdkInterfaceActivity.this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                            // An empty signature array leaves nothing to fingerprint, so the flow
                            // ends with GeneralError.
                            if (packageInfo.signatures.length == 0) {
                                Logger.error("SdkInterfaceActivity: ", "Unexpected no signature");
                                SdkInterfaceActivity.this.finishWithError("GeneralError");
                                return true;
                            } else {
                                // The caller's fingerprint is the SHA-256 digest of its first signing certificate
                                byte[] digestBytes = sha256(packageInfo.signatures[0].toByteArray());
                                if (digestBytes == null) {
                                    SdkInterfaceActivity.this.finishWithError("GeneralError");
                                    return true;
                                } else {
                                    // The digest is wrapped in a Signature only to use the hex
                                    // encoding of toCharsString: 32 digest bytes become 64 hex
                                    // characters.
                                    Signature fingerprintSignature = new Signature(digestBytes);
                                    SdkInterfaceActivity.this.packageName = packageName;
                                    SdkInterfaceActivity.this.fingerprint = fingerprintSignature.toCharsString();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.error("SdkInterfaceActivity: Package name " + packageName + " not found", new Object[0]);
                            SdkInterfaceActivity.this.finishWithError("GeneralError");
                            return true;
                        }
                    }
                    // When checkApiVersion fails it has already scheduled the finish, so true is
                    // returned to stop waiting.
                    if (!SdkInterfaceActivity.this.checkApiVersion(minApiVersion, 1000).booleanValue()) {
                        return true;
                    }
                    // The first request carries the caller's appCode, context, endpointId,
                    // fingerprint and package but no serviceId; bbmListener handles the reply.
                    ApiClient.Requests.AuthorizeApp authorizeAppRequest = BbmdsModel.DefaultModel.authorizeApp(appId, "1");
                    authorizeAppRequest.put("appCode", appCode);
                    authorizeAppRequest.browserUserAgent(browserUserAgent);
                    authorizeAppRequest.put("context", appContext);
                    authorizeAppRequest.put("endpointId", endpointId);
                    authorizeAppRequest.fingerprint(SdkInterfaceActivity.this.fingerprint);
                    authorizeAppRequest.packageName(SdkInterfaceActivity.this.packageName);
                    Alaskaki.getDataModel().sendRequest(authorizeAppRequest);
                    ChannelSubscriber.autosubscribeToGames(SdkInterfaceActivity.this);
                    return true;
                }
            }
        };
        this.finishOnDeniedCallback = new PermissionUtils.PermissionDeniedCallback() {
            @Override
            public final void onPermissionResult() {
                SdkInterfaceActivity.this.finish();
            }
        };
    }

    /**
     * Puts the app's display name into the first instruction and joins the other four instructions
     * with newlines.
     */
    private void showLoginPrompt(String displayName) {
        ((TextView) findViewById(R.id.prompt_question)).setText(getString(R.string.services_login_prompt_instruction_1, new Object[]{displayName}));
        ((TextView) findViewById(R.id.prompt_details)).setText(getString(R.string.services_login_prompt_instruction_2) + "\n" + getString(R.string.services_login_prompt_instruction_3) + "\n" + getString(R.string.services_login_prompt_instruction_4) + "\n" + getString(R.string.services_login_prompt_instruction_5));
    }

    /**
     * Accepts minApiVersion values from 1.0 to 1.1 inclusive, compared as floats. For example,
     * "1.05" passes, "1.2" finishes with NeedToUpgradeBbm, and "0.9" or unparsable text such as
     * "abc" finishes with GeneralError. On failure the finish is scheduled after delay
     * milliseconds and false is returned.
     */
    private Boolean checkApiVersion(String minApiVersion, int delay) {
        try {
            Float minVersion = Float.valueOf(minApiVersion);
            if (minVersion.floatValue() > Float.valueOf("1.1").floatValue()) {
                Logger.error("SdkInterfaceActivity: minApiVersion " + minApiVersion + " is greater than BBM api version 1.1", new Object[0]);
                finishWithErrorDelayed("NeedToUpgradeBbm", delay);
                return Boolean.valueOf(false);
            } else if (minVersion.floatValue() < Float.valueOf("1.0").floatValue()) {
                Logger.error("SdkInterfaceActivity: minApiVersion " + minApiVersion + " is less than initial BBM api version 1.0", new Object[0]);
                finishWithErrorDelayed("GeneralError", delay);
                return Boolean.valueOf(false);
            } else {
                return Boolean.valueOf(true);
            }
        } catch (NumberFormatException e) {
            Logger.error("SdkInterfaceActivity: minApiVersion is not in single decimal (x.y) format expected", new Object[0]);
            finishWithErrorDelayed("GeneralError", delay);
            return Boolean.valueOf(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate inflates anything, so the action is checked
        // twice: once for the theme and once to build the screen.
        Intent callingIntent = getIntent();
        if ("com.norvanor.intent.action.CONNECT_TO_BBM".equals(callingIntent.getAction())) {
            setTheme(R.style.BBMAppTheme);
        }
        super.onCreate(savedInstanceState);
        Logger.debug("SdkInterfaceActivity: onCreate");
        if ("com.norvanor.intent.action.CONNECT_TO_BBM".equals(callingIntent.getAction())) {
            setContentView(R.layout.activity_sdk_interface);
            setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getString(R.string.services_login_title));
            this.scrollView = (ScrollView) findViewById(R.id.scroll_view_container);
            this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            this.appIconView = (ObservingImageView) findViewById(R.id.app_icon);
            this.displayNameView = (TextView) findViewById(R.id.app_display_name);
            this.developerNameView = (TextView) findViewById(R.id.app_developer_name);
            ((Button) findViewById(R.id.allow)).setOnClickListener(new SdkInterfaceAllowClickListener(this));
            ((Button) findViewById(R.id.deny)).setOnClickListener(new SdkInterfaceDenyClickListener(this));
            LinkifyTextView bbid = (LinkifyTextView) findViewById(R.id.bbid);
            // Fills the account label once the local user's profile exists.
            ConditionalMonitor.startWatching(new SdkInterfaceBbidLabelCondition(this, bbid));
            this.termsOfServiceView = (TextView) findViewById(R.id.terms_of_service);
            // LinkMovementMethod makes links in the terms text clickable.
            this.termsOfServiceView.setMovementMethod(LinkMovementMethod.getInstance());
            // Registered before the first request is sent, so its response cannot arrive
            // unobserved.
            Alaskaki.getPrimaryDataStore().addConsumer(this.bbmListener);
            // On recreation the setup task is not started again; onRestoreInstanceState puts back
            // the fields and the visible page instead.
            if (savedInstanceState != null) {
                Logger.info("SdkInterfaceActivity: Re-creating activity from savedInstanceState");
                return;
            } else {
                // The progress bar fills the screen until bbmListener shows the grant page.
                showProgress();
                this.setupStateTask.start();
                return;
            }
        }
        String appId;
        String bbmId;
        String minApiVersion;
        // Verification shows no screen, so its errors finish with zero delay instead of the
        // one-second default.
        if ("com.norvanor.intent.action.VERIFY_BBMID".equals(callingIntent.getAction())) {
            Intent responseIntent;
            boolean foundBbm = true;
            ServiceLayer.AuthState authState = Alaskaki.getInstance().getSettingsState();
            String localUri = Alaskaki.getDataModel().getLocalUri();
            UserProfile p = Alaskaki.getDataModel().getUser(localUri);
            // The user counts as found only when an account exists and the local profile reports
            // TriState.YES.
            if (authState == ServiceLayer.AuthState.NO_USER_ACCOUNT) {
                foundBbm = false;
            } else if (p.getExists() != TriState.YES) {
                foundBbm = false;
            }
            if (!foundBbm) {
                Logger.error("SdkInterfaceActivity: No BBM User Found", new Object[0]);
                finishWithErrorDelayed("NoBbmUser", 0);
            } else if (callingIntent == null) {
                Logger.error("SdkInterfaceActivity: Unexpected null callingIntent", new Object[0]);
                finishWithErrorDelayed("GeneralError", 0);
            } else {
                String appContext = callingIntent.getStringExtra("context");
                appId = callingIntent.getStringExtra("appId");
                minApiVersion = callingIntent.getStringExtra("minApiVersion");
                bbmId = callingIntent.getStringExtra("bbmId");
                Logger.debug("SdkInterfaceActivity: VERIFY BBMID appId=" + appId);
                Logger.debug("SdkInterfaceActivity: VERIFY BBMID context=" + appContext);
                Logger.debug("SdkInterfaceActivity: VERIFY BBMID minApiVersion=" + minApiVersion);
                Logger.debug("SdkInterfaceActivity: VERIFY BBMID bbmId=" + bbmId);
                if (checkApiVersion(minApiVersion, 0).booleanValue()) {
                    try {
                        // bbmId must parse as a decimal long equal to the logged-in regId. For
                        // example, "12345" with regId 12345 succeeds, "12346" gives
                        // NoMatchingBbmId and "abc" gives GeneralError.
                        if (p.regId != Long.parseLong(bbmId)) {
                            Logger.warn("SdkInterfaceActivity: bbmId does not match regId currently logged in. Returning back to the app.");
                            finishWithErrorDelayed("NoMatchingBbmId", 0);
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.error("SdkInterfaceActivity: VERIFY BBMID bbmId nfe: " + nfe.toString(), new Object[0]);
                        finishWithErrorDelayed("GeneralError", 0);
                        return;
                    }
                    // A successful verification returns only the caller's context, with no code.
                    responseIntent = new Intent();
                    if (appContext != null) {
                        responseIntent.putExtra("context", appContext);
                    }
                    setResult(Activity.RESULT_OK, responseIntent);
                    finish();
                }
            }
        } else {
            // Any other action finishes with GeneralError before any layout is set.
            Logger.error("SdkInterfaceActivity: Ignoring unexpected action " + callingIntent.getAction(), new Object[0]);
            finishWithError("GeneralError");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops message delivery once the activity is gone.
        Alaskaki.getDataModel().repository.connection.removeConsumer(this.bbmListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState. The view texts are saved
        // because the response that filled them is not requested again.
        outState.putString("mPackageName", this.packageName);
        outState.putString("mFingerprint", this.fingerprint);
        outState.putString("mServiceId", this.serviceId);
        outState.putString("mCookie", this.cookie);
        outState.putString("mAppIconUrl", this.appIconUrl);
        outState.putString("mTermsOfServiceUrl", this.termsOfServiceUrl);
        outState.putBoolean("mGrantPageShowed", this.grantPageShown);
        if (this.displayNameView != null) {
            outState.putString("mAppDisplayNameTextViewText", this.displayNameView.getText().toString());
        }
        if (this.developerNameView != null) {
            outState.putString("mAppDeveloperNameTextViewText", this.developerNameView.getText().toString());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which on recreation has built the views and skipped the setup task.
        // It puts back the identity fields the Allow listener needs and redraws the app details.
        this.packageName = savedInstanceState.getString("mPackageName");
        this.fingerprint = savedInstanceState.getString("mFingerprint");
        this.serviceId = savedInstanceState.getString("mServiceId");
        this.cookie = savedInstanceState.getString("mCookie");
        this.appIconUrl = savedInstanceState.getString("mAppIconUrl");
        this.termsOfServiceUrl = savedInstanceState.getString("mTermsOfServiceUrl");
        String displayNameTextViewTextOld = savedInstanceState.getString("mAppDisplayNameTextViewText");
        String developerNameTextViewTextOld = savedInstanceState.getString("mAppDeveloperNameTextViewText");
        if (displayNameTextViewTextOld != null) {
            this.displayNameView.setText(displayNameTextViewTextOld);
        }
        if (developerNameTextViewTextOld != null) {
            this.developerNameView.setText(developerNameTextViewTextOld);
        }
        if (this.appIconUrl != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.appIconUrl, this.appIconView);
        }
        showLoginPrompt(displayNameTextViewTextOld);
        // Returns to whichever page was showing; a bundle without this key defaults to the
        // progress view.
        this.grantPageShown = savedInstanceState.getBoolean("mGrantPageShowed", false);
        if (this.grantPageShown) {
            showGrantPage();
        } else {
            showProgress();
        }
    }

    /**
     * Uses a one-second delay before closing.
     */
    void finishWithError(String error) {
        finishWithErrorDelayed(error, 1000);
    }

    /**
     * Result code 1 marks failure; the error name goes in "error", and the caller's own "context"
     * extra is echoed back when present. The listener is removed at once so no later response can
     * replace this result. finish is then posted on a Handler after delay milliseconds, for
     * example 1000 from finishWithError or 0 on the verify path.
     */
    private void finishWithErrorDelayed(String error, int delay) {
        String context = getIntent().getStringExtra("context");
        Logger.debug("SdkInterfaceActivity: Received context = " + context);
        Intent intent = new Intent();
        if (context != null) {
            intent.putExtra("context", context);
        }
        intent.putExtra("error", error);
        setResult(1, intent);
        Alaskaki.getDataModel().repository.connection.removeConsumer(this.bbmListener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                SdkInterfaceActivity.this.finish();
            }
        }, (long) delay);
    }

    /**
     * Returns the 32-byte SHA-256 digest of the bytes, or null when the algorithm is unavailable
     * or the digest is empty; the caller treats null as GeneralError.
     */
    private static byte[] sha256(byte[] objBytes) {
        byte[] digestBytes = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(objBytes);
            digestBytes = sha.digest();
            if (digestBytes == null || digestBytes.length <= 0) {
                Logger.error("SdkInterfaceActivity: Unexpected null or empty digestBytes", new Object[0]);
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error("SdkInterfaceActivity: No such algorithm", new Object[0]);
        }
        return digestBytes;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info("SdkInterfaceActivity: onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.formatResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.info("SdkInterfaceActivity: Failed to sync BBM contacts to Contacts due to empty permissions");
            finish();
        } else if (requestCode == 26) {
            if (!PermissionUtils.allGranted(grantResults)) {
                PermissionUtils.showPermissionDeniedDialog(this, Manifest.permission.WRITE_CONTACTS, R.string.rationale_write_contacts_services_denied, 26, this.finishOnDeniedCallback);
                return;
            } else {
                ContactsSyncHelper.setDeviceContactsSyncEnabled(this, true);
                ContactsSyncHelper.initialize();
            }
            finish();
        } else {
            Logger.error("SdkInterfaceActivity: Unexpected requestCode " + requestCode, new Object[0]);
            finish();
        }
    }

    /**
     * The views are swapped together with grantPageShown so that the saved state matches the
     * screen.
     */
    private void showGrantPage() {
        this.progressBar.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.VISIBLE);
        this.grantPageShown = true;
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.scrollView.setVisibility(View.GONE);
        this.grantPageShown = false;
    }
}
