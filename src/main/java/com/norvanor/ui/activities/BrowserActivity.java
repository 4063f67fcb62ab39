/*
 * Runs an in-app web browser: a BbmWebView sits under a toolbar that collapses and expands, and
 * every navigation goes through BrowserWebViewClient, which can hand excluded or special-scheme
 * links to other apps instead of loading them. A static monitor copies global settings into the
 * static exclusion rules and the minimum API level. Every instance shares these, and so does the
 * static openLinkInternal, which decides whether a link opens here or through an implicit intent.
 * resetProgress sets the page-load state before each navigation, and onPageFinished or the stop
 * button clears it; toolbarExpanded and toolbarAnimating control the height animations.
 * Geolocation prompts first ask for the runtime permission (request 21) and then show a dialog
 * whose Allow choice is cached per origin. Partner share links go to contact selection (request
 * 103), and the result is sent on from onActivityResult.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Brata.SponsorV3;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils;
import com.norvanor.ui.BbmWebView;
import com.norvanor.util.JsonPatternMatcher;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Also receives the BbmWebView chrome callbacks (custom view and geolocation), because onCreate
 * registers this activity with setBbmChromeClient.
 */
public class BrowserActivity extends BaliChildActivity implements BbmWebView.ChromeCallback {

    /**
     * Static regex list shared by all instances and the static helpers. It is null until the
     * monitor or isExcludedUrl first fills it. A URL matching any pattern is handed to another app
     * instead of loading in the WebView.
     */
    private static JsonPatternMatcher exclusionRules;
    /**
     * Lowest SDK level at which openLinkInternal may use this in-app browser. It starts at KITKAT
     * (19), and the monitor never sets it lower than that.
     */
    private static int minWebViewApi = Build.VERSION_CODES.KITKAT;

    private FrameLayout fullScreenContainer;
    private ProgressBar progressBar;
    protected Toolbar toolbar;
    private LinearLayout browserLayout;
    private FrameLayout webViewContainer;
    protected BbmWebView webView;

    /**
     * Holds the target state: expand and collapse flip it before any animation starts, so it can
     * be true while the toolbar is still growing.
     */
    private boolean toolbarExpanded = true;
    /**
     * Set by toolbarAnimatorListener while a height animation runs. While it is true, expand and
     * collapse only flip state and share visibility and start no second animator.
     */
    private boolean toolbarAnimating = false;

    /**
     * When true, fetchPageTitle sets only the title and leaves the URL subtitle alone.
     */
    protected boolean titleOnly;

    /**
     * Set by resetProgress and cleared by onPageFinished or the stop button. It gates progress
     * updates in onLoadResource and picks the refresh or stop icon in the overflow popup.
     */
    private boolean pageLoading = false;

    /**
     * Weak handle to the current geolocation dialog. It starts empty so get() returns null, and
     * the dialog buttons clear it after dismissing.
     */
    private WeakReference<AlertDialog> permissionDialog =
        new WeakReference<>(null);

    /**
     * Non-null only while the popup exists: its dismiss listener and the click listener both set
     * it back to null, and onOptionsItemSelected builds a new one only when it is null.
     */
    PopupWindow overflowMenu;

    /**
     * When true, the toolbar share action and the copy and open items in the overflow popup are
     * hidden.
     */
    boolean restricted;

    /**
     * Static, so one monitor serves every instance; each instance starts it in onResume and stops
     * it in onPause and onDestroy.
     */
    private static ObservableMonitor uiSettingsMonitor;

    static {
        // Created and started when the class loads, so the first reference to BrowserActivity,
        // including the static openLink helpers, starts it. evaluate returns early until the
        // setting's state is YES, and until then the defaults stay in force.
        uiSettingsMonitor = new ObservableMonitor((byte) 0) {
            @Override
            public void evaluate() throws ObservableException {
                Logger.debug("BrowserActivity: Run uiSettingsMonitor");
                final JsonSetting uiSettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
                if (uiSettings.state != TriState.YES) {
                    Logger.debug("BrowserActivity: Waiting for global parameters");
                    return;
                }

                // The value is parsed as a list of regex strings. Whether it is usable is judged
                // below only by whether the parsed matcher has any patterns.
                final String urlExclusions = uiSettings.getData().optString("urlExclusions", "");
                Logger.debug("BrowserActivity: urlExclusions=" + urlExclusions);
                final JsonPatternMatcher rules = new JsonPatternMatcher(urlExclusions);
                // A non-empty configured list replaces the rules outright. An empty one keeps any
                // earlier non-empty rules and falls back to the defaults only when nothing usable
                // is set.
                if (rules.patterns.isEmpty()) {
                    // Fall back to the default rules when none are configured
                    if (exclusionRules == null || exclusionRules.patterns.isEmpty()) {
                        // Same default list as isExcludedUrl: any URL with a scheme other than
                        // http or https, the listed map and shop hosts, the app-store host, and
                        // sms, mailto and tel links.
                        exclusionRules = new JsonPatternMatcher("[\"(?!^https?://)(^(?=([a-z][a-z0-9+-.]+://)))\",\"^(https?://)?(www\\.)?(google\\.[a-z]+/maps|goo\\.gl/maps|shop\\.bbm\\.com)($|\\/.*$)\",\"^(https?://)?(play\\.google\\.com)($|\\/.*$)\",\"^(sms|mailto|tel):.*$\"]");
                    }
                } else {
                    exclusionRules = rules;
                }

                // Read as an integer API level: "21" gives 21. Text that cannot be parsed falls
                // back to 19, and a value below 19, such as "16", is raised to 19.
                final String webViewMinOs = uiSettings.getData().optString("webViewMinOS", Integer.toString(Build.VERSION_CODES.KITKAT));
                Logger.debug("BrowserActivity: webViewMinOS=" + webViewMinOs);
                int minApi;
                try {
                    minApi = Integer.parseInt(webViewMinOs);
                } catch (NumberFormatException e) {
                    Logger.error("BrowserActivity: Cannot parse webViewMinOS = " + webViewMinOs);
                    minApi = Build.VERSION_CODES.KITKAT;
                }
                if (minApi >= Build.VERSION_CODES.KITKAT) {
                    minWebViewApi = minApi;
                } else {
                    Logger.error("BrowserActivity: Ignore value for min in-app browser api level "
                            + minApi + ",  api level cannot be lower than 19");
                    minWebViewApi = Build.VERSION_CODES.KITKAT;
                }
                Logger.debug("BrowserActivity: Min in-app browser api level = " + minWebViewApi);
            }
        };
        uiSettingsMonitor.start();
    }

    /**
     * Reapplies the immersive fullscreen flags. It is posted 5 s after the system bars reappear
     * during fullscreen video and removed by cancelHideSystemUi.
     */
    final Runnable hideSystemUiRunnable = new Runnable() {

        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    };

    /**
     * True between onShowCustomView and onHideCustomView. The Back key, configuration changes and
     * the system-UI listener check it to show or hide the bars again.
     */
    boolean inFullScreen;

    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Origin and callback of the latest geolocation request, kept for
     * showLocationPermissionDialog. The permission result may arrive later through
     * onRequestPermissionsResult.
     */
    private String geolocationOrigin;
    private GeolocationPermissions.Callback geolocationCallback;

    /**
     * Turns WebView download requests into DownloadManager jobs. Each file is saved in the public
     * Downloads folder, named after the URL's last path segment, with a notification on
     * completion.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, final String userAgent,
                                    final String contentDisposition, final String mimeType,
                                    final long contentLength) {
            if (TextUtils.isEmpty(url)) {
                Logger.error("BrowserActivity:  onDownloadStart: url is empty");
                return;
            }

            // Uses request code 14. When the call returns false the download is dropped here, and
            // onRequestPermissionsResult below acts itself only on code 21.
            if (PermissionUtils.checkOrRequestPermission(BrowserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                14, R.string.rationale_write_external_storage)) {
                Logger.debug("BrowserActivity:  onDownloadStart; url=" + url);

                final Uri uri = Uri.parse(url);

                final String path = uri.getLastPathSegment();
                if (TextUtils.isEmpty(path)) {
                    Logger.error("BrowserActivity:  onDownloadStart: path is empty");
                    return;
                }

                final DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);

                // getSystemService may return null, so the enqueue is skipped with a log entry
                // instead.
                final DownloadManager downloadManager = (DownloadManager) getSystemService(Activity.DOWNLOAD_SERVICE);
                if (downloadManager == null) {
                    Logger.error("BrowserActivity:  onDownloadStart: downloadManager is null");
                    return;
                }

                downloadManager.enqueue(request);
            }
        }
    };

    /**
     * Handles every button in the overflow popup, then dismisses the popup and clears the field,
     * so the next overflow tap builds a fresh one.
     */
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (webView == null) {
                Logger.warn("BrowserActivity: ", "onOptionsItemSelected: null web view");
                return;
            }

            switch (v.getId()) {
                case R.id.browser_overflow_open:
                    // Does nothing when the WebView has no current URL yet; the copy item below
                    // follows the same rule.
                    if (!hasNoUrl()) {
                        final String open = webView.getUrl();
                        Logger.debug("BrowserActivity: ", "Opening: %s", open);
                        final Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
                        startActivity(openLink);
                    }
                    break;
                case R.id.browser_overflow_copy_link:
                    if (!hasNoUrl()) {
                        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        final String copy = webView.getUrl();
                        // The page title becomes the clip label and the URL becomes the clip text.
                        final ClipData clipData = ClipData.newPlainText(webView.getTitle(), copy);
                        clipboard.setPrimaryClip(clipData);

                        Toast.makeText(BrowserActivity.this, getString(R.string.copied_group_passphrase_toast), Toast.LENGTH_SHORT).show();
                        Logger.debug("BrowserActivity: ", "Copying: %s", copy);
                    }
                    break;
                case R.id.browser_overflow_back:
                    goBackInWebView();
                    break;
                case R.id.browser_overflow_forward:
                    // Stopping first and calling resetProgress puts the bar at 0 and sets
                    // pageLoading before navigating, so onLoadResource tracks the new page.
                    webView.stopLoading();
                    resetProgress();
                    webView.goForward();
                    break;
                case R.id.browser_refresh_stop:
                    // The same button is Stop while a page loads and Reload otherwise.
                    // onOptionsItemSelected and onPageFinished set its icon to match pageLoading.
                    if (pageLoading) {
                        webView.stopLoading();
                        pageLoading = false;
                        progressBar.setVisibility(View.GONE);
                    } else {
                        webView.stopLoading();
                        resetProgress();
                        webView.reload();
                    }
                    break;
                case R.id.browser_overflow_share_link:
                    shareLink();
                    break;
                default:
                    break;
            }
            if (overflowMenu != null) {
                overflowMenu.dismiss();
                overflowMenu = null;
            }
        }
    };

    /**
     * Shared by the expand and collapse animators. Cancel clears the flag just as end does, so a
     * cancelled animation does not block later ones.
     */
    Animator.AnimatorListener toolbarAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {
            toolbarAnimating = true;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            toolbarAnimating = false;
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            toolbarAnimating = false;
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    };

    /**
     * Subclasses can clear this to keep WebView JavaScript timers running while paused.
     * pauseTimers applies to every WebView in the process, which is why the application is told
     * through updateWebViewTimers.
     */
    protected boolean pauseTimersOnPause = true;

    /**
     * Hook consulted first in shouldOverrideUrlLoading. Returning true consumes the URL, so it is
     * neither loaded nor forwarded.
     */
    public interface UrlInterceptor {
        boolean shouldInterceptUrl(String url);
    }

    /**
     * Drives the toolbar, progress bar and title from page events, and decides in
     * shouldOverrideUrlLoading which URLs leave the WebView.
     */
    protected final class BrowserWebViewClient extends WebViewClient {

        /**
         * Bound to the main looper, so the delayed progress-bar hide and finish() run on the UI
         * thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Starts empty and is checked in list order; the first interceptor that returns true ends
         * the loop.
         */
        List<UrlInterceptor> urlInterceptors = new ArrayList<>();

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Each new page shows the full toolbar and resets the container scroll, so a collapsed
            // toolbar from the last page does not carry over.
            expandToolbar();
            webViewContainer.scrollTo(0, 0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            fetchPageTitle();
            progressBar.setProgress(100);
            pageLoading = false;

            if (overflowMenu != null && overflowMenu.isShowing()) {
                setRefreshIcon(R.drawable.ic_refresh);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 200);
        }

        /**
         * Returns true to keep the WebView from loading the URL and false to let it load. The
         * order is: empty check, progress reset, interceptors, then the exclusion path that hands
         * the link to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // The superclass result is ignored; this method's own checks decide the return value.
            super.shouldOverrideUrlLoading(view, url);

            if (TextUtils.isEmpty(url)) {
                Logger.debug("BrowserActivity: Url is empty");
                return true;
            }

            Logger.debug("BrowserActivity: Requested URL is:" + url);

            // Resets only when no load is running, so a redirect during a load does not send the
            // bar back to 0.
            if (!pageLoading) {
                resetProgress();
            }

            for (final UrlInterceptor interceptor : urlInterceptors) {
                if (interceptor.shouldInterceptUrl(url)) {
                    return true;
                }
            }

            // Excluded URLs are never loaded here. They go to an intent, a fallback URL or the
            // partner share flow, and every route below returns true.
            if (isExcludedUrl(url)) {
                Logger.debug("BrowserActivity: Link is on excluded list, so let OS open it " + url);

                Uri uri = Uri.parse(url);
                Intent intent;
                if (uri.getScheme().equalsIgnoreCase("intent")) {
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        if (intent != null) {
                            // Adding BROWSABLE and clearing component and selector means only
                            // action, data and categories take part in resolution. Only activities
                            // that declare the browsable category can match.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);

                            // MATCH_DEFAULT_ONLY matches how startActivity resolves implicit
                            // intents, which need the DEFAULT category.
                            if (getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(intent);
                                return true;
                            }

                            if (intent.getExtras() != null && intent.hasExtra("browser_fallback_url")) {
                                final String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    Logger.debug("BrowserActivity: using fallback url=" + fallbackUrl);
                                    // An excluded fallback, such as a store or tel link, goes to
                                    // another app; any other fallback loads in this WebView.
                                    if (isExcludedUrl(fallbackUrl)) {
                                        uri = Uri.parse(fallbackUrl);
                                        intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // internalStoreLinking from the launching intent is passed
                                        // on unchanged.
                                        intent.putExtra("internalStoreLinking", internalStoreLinking);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        // Re=using fallback url
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return true;
                                }
                            }

                            Uri data = intent.getData();
                            if (data != null) {
                                final String scheme = data.getScheme();
                                if (!TextUtils.isEmpty(scheme)) {
                                    if ("http".equalsIgnoreCase(scheme)
                                            || "https".equalsIgnoreCase(scheme)) {
                                        Logger.debug("BrowserActivity:  attempting to open url="
                                                + data.toString());
                                        view.loadUrl(data.toString());
                                        return true;
                                    }
                                }
                            }
                        }
                    } catch (URISyntaxException e) {
                        Logger.error("BrowserActivity:  URISyntaxException; url=" + url);
                    }
                    // Reached when parsing fails or none of the three routes applies. Control
                    // falls through to the scheme handling below with the original uri.
                    Logger.debug("BrowserActivity:  unable to handle intent://");
                }
                final String scheme = uri.getScheme();
                if ("BBM".equalsIgnoreCase(scheme) || "BBMI".equalsIgnoreCase(scheme)) {
                    final List<String> pathSegments =  new ArrayList<>(uri.getPathSegments());
                    final String host = uri.getHost();
                    if (!TextUtils.isEmpty(host)) {
                        pathSegments.add(0, host);
                    }

                    if (pathSegments.size() >= 2) {
                        final String path = pathSegments.get(1);
                        if (path != null && path.equals("share")) {
                            Logger.debug("BrowserActivity: Link is a partner app share invoke. Do not let OS open it and do special treatment");
                            if (pathSegments.size() == 0) {
                                Logger.error("BrowserActivity: Unexpected blank bbm or bbmi link");
                                return true;
                            } else {
                                String appId = uri.getQueryParameter("appId");
                                String appMessage = uri.getQueryParameter("message");
                                String userMessage = uri.getQueryParameter("userCustomMessage");
                                appMessage = PartnerAppUtils.truncateMessage(appMessage);
                                userMessage = PartnerAppUtils.truncateMessage(userMessage);

                                // A share with no message is dropped. appId and the user text are
                                // optional and stored only when non-empty.
                                if (TextUtils.isEmpty(appMessage)) {
                                    Logger.error("BrowserActivity: Unexpected empty appMessage");
                                    return true;
                                } else {
                                    final Bundle passthrough = new Bundle();
                                    passthrough.putString("message", appMessage);
                                    if (!TextUtils.isEmpty(appId)) {
                                        passthrough.putString("appId", appId);
                                    }
                                    if (!TextUtils.isEmpty(userMessage)) {
                                        passthrough.putString("userCustomMessage", userMessage);
                                    }

                                    // The bundle goes to SelectContactActivity as passthrough, and
                                    // onActivityResult reads it back with the chosen contacts
                                    // under request code 103.
                                    final Intent selectIntent = new Intent(BrowserActivity.this, SelectContactActivity.class);
                                    selectIntent.putExtra("com.norvanor.onlyone", true);
                                    selectIntent.putExtra("com.norvanor.selectcontact.bundle.passthrough", passthrough);
                                    selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivityForResult(selectIntent, 103);

                                    return true;
                                }
                            }
                        }
                    }
                }

                // Let the OS open the link.
                final Intent implicitIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is added together with the internalStoreLinking extra, in the same way
                // as the fallback intent above.
                implicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                implicitIntent.putExtra("internalStoreLinking", internalStoreLinking);
                startActivity(implicitIntent);

                // Unless the launcher asked to keep the browser, the activity finishes 3 s after
                // handing the link off. The method still returns true, so the WebView does not
                // load the excluded URL.
                if (keepInternalBrowser) {
                    return true;
                }
                // Close the browser after a delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);

                return true;
            }
            // Only URLs that are not excluded and not intercepted reach here, and the WebView
            // loads them itself.
            return false;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            String message;
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = getResources().getString(R.string.ssl_error_untrusted);
                    Logger.error("WebView Ssl Certificate Error: SSL_UNTRUSTED");
                    break;
                case SslError.SSL_EXPIRED:
                    message = getResources().getString(R.string.ssl_error_expired);
                    Logger.error("WebView Ssl Certificate Error: SSL_EXPIRED");
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getResources().getString(R.string.ssl_error_id_mismatch);
                    Logger.error("WebView Ssl Certificate Error: SSL_IDMISMATCH");
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getResources().getString(R.string.ssl_error_not_yet_valid);
                    Logger.error("WebView Ssl Certificate Error: SSL_NOTYETVALID");
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = getResources().getString(R.string.ssl_error_date_invalid);
                    Logger.error("WebView Ssl Certificate Error: SSL_DATE_INVALID");
                    break;
                case SslError.SSL_INVALID:
                    message = getResources().getString(R.string.ssl_error_invalid);
                    Logger.error("WebView Ssl Certificate Error: SSL_INVALID");
                    break;
                default:
                    // Error codes not listed above reuse the generic invalid-certificate message.
                    message = getResources().getString(R.string.ssl_error_invalid);
                    Logger.error("WebView Ssl Certificate Error: Other");
                    break;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            builder.setTitle(getResources().getString(R.string.ssl_error_title));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.go_back), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    handler.cancel();
                    finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            super.onLoadResource(view, url);

            if (pageLoading) {
                if (webView != null) {
                    progressBar.setProgress(webView.getProgress());
                }
                fetchPageTitle();
            }
        }
    }

    /**
     * Read from the launch intent in onCreate and passed on to external intents opened from
     * excluded links.
     */
    private boolean internalStoreLinking;
    /**
     * Read from the launch intent. When true, handing a link to another app leaves this activity
     * open instead of finishing it 3 s later.
     */
    private boolean keepInternalBrowser;

    /**
     * Order matters: views are looked up before setupToolbar and resetProgress use them, and the
     * client, listeners and container are attached before loadPage starts the first navigation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Must follow setContentView, because showSponsorAd looks up the IKLAN layout in this
        // content view.
        showSponsorAd();
        browserLayout = (LinearLayout) findViewById(R.id.browser_layout);
        toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
        webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        fullScreenContainer = (FrameLayout) findViewById(R.id.fullScreenVideoContainer);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        setupToolbar(toolbar, "", false, false);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleToolbar();
            }
        });

        getDelegate().getSupportActionBar().setElevation(4.0F);

        configureToolbarNavigation();

        final View decorView = getWindow().getDecorView();
        // If the bars come back during fullscreen (the FULLSCREEN flag is cleared), they are
        // hidden again after 5 s.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(final int visibility) {
                if (inFullScreen && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.postDelayed(hideSystemUiRunnable, 5000);
                }
            }
        });

        // Shows the bar at 0 and sets pageLoading before the first page starts.
        resetProgress();

        webView = new BbmWebView(this);
        webView.setIsTextEditor(false);
        BbmWebView.applyDefaults(webView);
        webView.setOption(BbmWebView.OPTION_ENABLE_LOCAL_STORAGE, true);
        webView.setBbmChromeClient(this);
        webView.setDownloadListener(downloadListener);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Calls with x > 0 and y == 0 are ignored. x == 0 expands the toolbar; otherwise a y
        // beyond the expanded toolbar height collapses it.
        webView.setOnScrollChangeListener(new BbmWebView.ScrollListener() {
            @Override
            public void onScrolled(final int x, final int y) {
                if (x > 0 && y == 0) {
                    return;
                }
                if (x == 0) {
                    // reset to initial position
                    expandToolbar();
                } else if (y > getResources().getDimension(R.dimen.toolbar_height_expand)) {
                    collapseToolbar();
                }
            }
        });
        // Index 0 puts the WebView first in the container, so other children of that FrameLayout
        // draw above it.
        webViewContainer.addView(webView, 0);

        webView.setWebViewClient(new BrowserWebViewClient());

        final Intent intent = getIntent();
        internalStoreLinking = intent.getBooleanExtra("internalStoreLinking", false);

        keepInternalBrowser = intent.getBooleanExtra("keepInternalBrowser", false);

        // A missing browser_url gives null, and loadPage then only logs an error.
        final String url = intent.getStringExtra("browser_url");

        loadPage(url);
    }

    /**
     * The single BBM-Version header, carrying the app's version name, goes only with requests made
     * through loadPage; later in-page navigations are made by the WebView without it.
     */
    protected static HashMap<String, String> getBbmHeaders() {
        final String version = Alaskaki.getInstance().getVersionName();
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("BBM-Version", version);
        return headers;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (inFullScreen) {
            //re-hide the system bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the shared monitor.
        if (uiSettingsMonitor != null) {
            uiSettingsMonitor.start();
        }

        final AlertDialog dialog = permissionDialog.get();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        if (webView != null) {
            webView.onResume();
            // resumeTimers is process-wide, and the application is told that timers are running
            // again.
            webView.resumeTimers();
            ((Alaskaki) getApplication()).updateWebViewTimers(false);
            Logger.debug("BrowserActivity: onResume: resumed webview and timers");
        }
    }

    @Override
    public void onPause() {
        if (uiSettingsMonitor != null) {
            uiSettingsMonitor.stop();
        }

        cancelHideSystemUi();

        onGeolocationPermissionsHidePrompt();

        if (webView != null) {
            if (pauseTimersOnPause) {
                webView.pauseTimers();
                ((Alaskaki) getApplication()).updateWebViewTimers(true);
            }
            webView.onPause();
            Logger.debug("BrowserActivity: onPause: paused webview and timers");
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The field is static, so the monitor is only stopped here and later instances restart it.
        // The rules and API level computed so far remain.
        if (uiSettingsMonitor != null) {
            uiSettingsMonitor.stop();
        }

        // WebView.destroy expects a detached view, so it is removed from its container before
        // history, cache and content are cleared. clearCache(true) also deletes the on-disk cache,
        // which all WebViews in the app share.
        if (webView != null) {
            if (webViewContainer != null) {
                webViewContainer.removeView(webView);
            }
            if (browserLayout != null) {
                browserLayout.removeAllViews();
            }
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();
            // After this, callbacks that check webView != null, such as the title callback and
            // onLoadResource, do nothing.
            webView = null;
            Logger.debug("BrowserActivity: Destroyed webview");
        }

        // Dismissing the popup here keeps its window from outliving the activity.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);

        if (restricted || !toolbarExpanded) {
            menu.removeItem(R.id.browser_share);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = false;
        if (webView == null) {
            Logger.warn("BrowserActivity: ", "onOptionsItemSelected: null web view");
            ret = true;
        } else if (item == null) {
            Logger.warn("BrowserActivity: ", "onOptionsItemSelected: null menu item");
            ret = true;
        } else {
            switch (item.getItemId()) {
                case R.id.browser_share:
                    shareLink();
                    ret = true;
                    break;
                case R.id.browser_overflow_menu_button:
                    // Builds a popup only when none exists. A second tap while one is open does
                    // nothing but still counts as handled.
                    if (overflowMenu == null) {
                        final LayoutInflater li = (LayoutInflater) getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        final View popupView = li.inflate(R.layout.browser_overflow_menu, null);
                        // Focusable, so outside taps and Back dismiss it. The transparent
                        // background lets outside-touch dismissal work on older platforms.
                        overflowMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                        overflowMenu.setOutsideTouchable(true);
                        overflowMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        if (restricted) {
                            popupView.findViewById(R.id.browser_overflow_copy_link).setVisibility(View.GONE);
                            popupView.findViewById(R.id.browser_overflow_open).setVisibility(View.GONE);
                        }
                        // The popup's share item appears only while the toolbar is collapsed, when
                        // the toolbar's own share action is hidden.
                        if (!toolbarExpanded && !restricted) {
                            final View shareItem = popupView.findViewById(R.id.browser_overflow_share_link);
                            shareItem.setVisibility(View.VISIBLE);
                        }

                        // The icon matches pageLoading when the popup opens; onPageFinished
                        // switches it back to refresh if the load ends while the popup is open.
                        if (pageLoading) {
                            setRefreshIcon(R.drawable.icon_close_grey);
                        } else {
                            setRefreshIcon(R.drawable.ic_refresh);
                        }

                        overflowMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                overflowMenu = null;
                            }
                        });

                        if (overflowMenu != null) {
                            popupView.findViewById(R.id.browser_overflow_copy_link).setOnClickListener(overflowClickListener);
                            popupView.findViewById(R.id.browser_overflow_back).setOnClickListener(overflowClickListener);
                            popupView.findViewById(R.id.browser_overflow_forward).setOnClickListener(overflowClickListener);
                            popupView.findViewById(R.id.browser_overflow_open).setOnClickListener(overflowClickListener);
                            popupView.findViewById(R.id.browser_refresh_stop).setOnClickListener(overflowClickListener);
                            popupView.findViewById(R.id.browser_overflow_share_link).setOnClickListener(overflowClickListener);
                        }

                        // Back and forward are disabled when the WebView has no history in that
                        // direction. This is set once, when the popup is built.
                        if (overflowMenu != null) {
                            final ImageButton back = (ImageButton) overflowMenu.getContentView().findViewById(R.id.browser_overflow_back);
                            final ImageButton forward = (ImageButton) overflowMenu.getContentView().findViewById(R.id.browser_overflow_forward);
                            if (!webView.canGoBack()) {
                                back.setEnabled(false);
                            }
                            if (!webView.canGoForward()) {
                                forward.setEnabled(false);
                            }
                        }
                        overflowMenu.setAnimationStyle(android.R.style.Animation_Dialog);
                        // On KITKAT and below the popup drops down from the overflow anchor. Newer
                        // versions place it at the top end of the window, with the anchor only
                        // giving the window.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            overflowMenu.showAsDropDown(getOverflowAnchor(), 0, 0);
                        } else {
                            overflowMenu.showAtLocation(getOverflowAnchor(), Gravity.END | Gravity.TOP, 0, 0);
                        }

                    }
                    ret = true;
                    break;
                default:
                    ret = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return ret;
    }

    @Override
    public void onActivityResult(final int req, final int result, final Intent data) {
        super.onActivityResult(req, result, data);

        Logger.debug("BrowserActivity: onActivityResult: req=" + req + " result=" + result);

        if (result == Activity.RESULT_CANCELED) {
            return;
        } else if (req == 103 && result == Activity.RESULT_OK) {
            final ArrayList<String> userUris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
            final ArrayList<String> pins = data.getStringArrayListExtra("com.norvanor.selectedcontactspins");
            // Both lists count toward len, and a null list counts as 0; a bundle is sent only when
            // len > 0.
            final int len = (userUris == null ? 0 : userUris.size()) + (pins == null ? 0 : pins.size());
            final Bundle passthrough = data.getBundleExtra("com.norvanor.selectcontact.bundle.passthrough");

            if (passthrough != null && !passthrough.isEmpty() && len > 0) {
                final String msg = passthrough.getString("message");
                final String userCustomMessage = passthrough.getString("userCustomMessage");
                final String appId = passthrough.getString("appId");

                final Bundle newBnd = new Bundle();
                if (!TextUtils.isEmpty(msg)) {
                    newBnd.putString("message", msg);
                }
                if (!TextUtils.isEmpty(userCustomMessage)) {
                    newBnd.putString("userCustomMessage", userCustomMessage);
                }
                if (!TextUtils.isEmpty(appId)) {
                    newBnd.putString("appId", appId);
                }

                if (userUris != null && !userUris.isEmpty()) {
                    newBnd.putString("userUri", userUris.get(0));
                } else if (pins != null && !pins.isEmpty()) {
                    //Fall back to sharing with the PIN.
                    newBnd.putString("userPin", pins.get(0));
                }
                MainActivity.Companion.sendTpaMessage(this, newBnd);
            } else {
                Logger.error("BrowserActivity: Unexpected bnd = " + passthrough + " tot = " + len);
            }
        } else {
            Logger.error("BrowserActivity: Unexpected requestCode or resultCode");
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (inFullScreen) {
                    showSystemUi();
                    return true;
                }
                if (webView != null && webView.canGoBack()) {
                    goBackInWebView();
                    return true;
                }
            // KEYCODE_BACK falls through to here when neither case applies.
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry into a fullscreen custom view. The callback is kept so onHideCustomView can tell the
     * WebView the view is gone.
     */
    @Override
    public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback requestedCustomViewCallback) {
        inFullScreen = true;
        customViewCallback = requestedCustomViewCallback;

        // The immersive flags go on the custom view itself, so the video covers the status and
        // navigation bars.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Clearing first keeps at most one custom view in the container.
        fullScreenContainer.removeAllViews();
        fullScreenContainer.setVisibility(View.VISIBLE);

        fullScreenContainer.addView(view);

    }

    @Override
    public void onHideCustomView() {
        inFullScreen = false;

        fullScreenContainer.setVisibility(View.GONE);

        fullScreenContainer.removeAllViews();

        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }

        cancelHideSystemUi();
        showSystemUi();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        geolocationOrigin = origin;
        geolocationCallback = callback;
        if (PermissionUtils.checkOrRequestPermission(BrowserActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
                21, R.string.rationale_access_location)) {
            showLocationPermissionDialog(PackageManager.PERMISSION_GRANTED);
        } else {
            Logger.debug("BBMWebView: Location permission not previously granted: Display location permission prompt");
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        // Hide location permission dialog as it is no longer relevant
        final AlertDialog locationDialog = permissionDialog.get();
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
            Logger.debug("BBMWebView: Dialog prompt hidden on request");
        }
    }

    public final void setTitleOnly(final boolean title) {
        titleOnly = title;
    }

    public final void toggleToolbar() {
        if (toolbarExpanded) {
            collapseToolbar();
        } else {
            expandToolbar();
        }
    }

    /**
     * Changes only a popup that is showing; a popup built later sets its own share visibility in
     * onOptionsItemSelected.
     */
    private void setShareVisibility(final int visibility) {
        if (overflowMenu != null && overflowMenu.isShowing()) {
            final View shareItem = overflowMenu.getContentView().findViewById(R.id.browser_overflow_share_link);
            shareItem.setVisibility(visibility);
        }
    }

    /**
     * Does nothing when no popup exists; otherwise it sets the icon on the popup's refresh or stop
     * button.
     */
    private void setRefreshIcon(final int resId) {
        if (overflowMenu != null) {
            final ImageButton refresh = (ImageButton) overflowMenu.getContentView().findViewById(R.id.browser_refresh_stop);
            refresh.setImageResource(resId);
        }
    }

    /**
     * The toolbar itself is used only when it has no children. Otherwise the overflow menu item's
     * view is looked up inside it.
     */
    private View getOverflowAnchor() {
        View overflowButton = toolbar;
        final int count = toolbar.getChildCount();
        if (count > 0) {
            overflowButton = toolbar.findViewById(R.id.browser_overflow_menu_button);
            return overflowButton;
        }

        return overflowButton;
    }

    protected final void configureToolbarNavigation() {
        toolbar.setNavigationIcon(R.drawable.icon_close_grey);
        toolbar.setNavigationContentDescription(R.string.close);
    }

    /**
     * The URL is shown as the title until fetchPageTitle replaces it with the document title.
     */
    protected void loadPage(final String url) {
        if (webView == null) {
            Logger.error("%sWebView should not be null. Failed to load page with url%s", "BrowserActivity: ", url);
        } else if (url == null) {
            Logger.error("%sThe url should not be null. Failed to load page with", "BrowserActivity: ");
        } else {
            toolbar.setTitle(url);
            webView.loadUrl(url, getBbmHeaders());
        }
    }

    /**
     * evaluateJavascript returns its result as JSON, so a title comes back quoted: "\"News\""
     * becomes News after the first and last characters are removed. Values of two characters or
     * fewer, such as "\"\"" for an empty title, are skipped.
     */
    protected void fetchPageTitle() {
        if (webView != null) {
            webView.evaluateJavascript("document.title", new ValueCallback() {

                @Override
                public void onReceiveValue(final Object title) {
                    String value = (String) title;
                    if (webView != null && !TextUtils.isEmpty(value) && value.length() > 2) {
                        if (value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.subSequence(1, value.length() - 1).toString();
                        }
                        // The toolbar is updated only when the title has changed. The subtitle
                        // shows the current URL unless titleOnly is set.
                        if (toolbar == null || !value.equals(toolbar.getTitle())) {
                            toolbar.setTitle(value);
                            if (!titleOnly) {
                                toolbar.setSubtitle(webView.getUrl());
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Common setup before each navigation: a visible, opaque bar at 0 and pageLoading set to true.
     */
    private void resetProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(1f);
        progressBar.setProgress(0);
        pageLoading = true;
    }

    private static boolean isExcludedUrl(final String url) {
        boolean excluded = false;

        // Uses the monitor's default list when the settings have not arrived yet, so static
        // callers like openLinkInternal still get rules.
        if (exclusionRules == null) {
            exclusionRules = new JsonPatternMatcher("[\"(?!^https?://)(^(?=([a-z][a-z0-9+-.]+://)))\",\"^(https?://)?(www\\.)?(google\\.[a-z]+/maps|goo\\.gl/maps|shop\\.bbm\\.com)($|\\/.*$)\",\"^(https?://)?(play\\.google\\.com)($|\\/.*$)\",\"^(sms|mailto|tel):.*$\"]");
        }

        for (final Pattern pattern : exclusionRules.patterns) {
            if (pattern.matcher(url).find()) {
                excluded = true;
                break;
            }
        }

        return excluded;
    }

    /**
     * Same stop-and-reset sequence as forward and reload, so the progress bar follows the history
     * step.
     */
    private void goBackInWebView() {
        webView.stopLoading();
        resetProgress();
        webView.goBack();
    }

    /**
     * Shares the current URL as plain text through a system chooser.
     */
    private void shareLink() {
        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
    }

    private boolean hasNoUrl() {
        return TextUtils.isEmpty(webView.getUrl());
    }

    /**
     * Clearing all flags shows the bars. During fullscreen, the visibility listener then schedules
     * the re-hide 5 s later.
     */
    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Removes any re-hide posted by the visibility listener.
     */
    private void cancelHideSystemUi() {
        getWindow().getDecorView().removeCallbacks(hideSystemUiRunnable);
    }

    /**
     * Turns a null title into an empty string before setting it on the toolbar.
     */
    protected final void setToolbarTitle(final String title) {
        String newTitle = title;
        if (TextUtils.isEmpty(newTitle)) {
            newTitle = "";
        }
        toolbar.setTitle(newTitle);
    }

    /**
     * Animates the toolbar height from its current value to toolbar_height_expand over 200 ms and
     * shows the share item in the toolbar and the popup.
     */
    final void expandToolbar() {
        if (!toolbarExpanded) {
            final View shareItem = toolbar.findViewById(R.id.browser_share);
            toolbarExpanded = true;
            final Toolbar toolbarView = toolbar;
            final int height = (int) getResources().getDimension(R.dimen.toolbar_height_expand);
            if (!toolbarAnimating) {
                final ValueAnimator heightAnimator = ValueAnimator.ofInt(toolbarView.getHeight(), height);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        toolbarView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                        toolbarView.requestLayout();
                    }
                });

                heightAnimator.addListener(toolbarAnimatorListener);
                heightAnimator.setInterpolator(new DecelerateInterpolator());
                heightAnimator.setDuration(200);
                heightAnimator.start();
            }

            if (shareItem != null) {
                shareItem.setVisibility(View.VISIBLE);
            }
            setShareVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as expandToolbar but toward toolbar_height_collapse over 100 ms; it hides the share
     * item in the toolbar and the popup.
     */
    final void collapseToolbar() {
        if (toolbarExpanded) {
            final View shareItem = toolbar.findViewById(R.id.browser_share);
            toolbarExpanded = false;
            final Toolbar toolbarView = toolbar;
            final int height = (int) getResources().getDimension(R.dimen.toolbar_height_collapse);
            if (!toolbarAnimating) {

                final ValueAnimator heightAnimator = ValueAnimator.ofInt(toolbarView.getHeight(), height);
                heightAnimator.setInterpolator(new DecelerateInterpolator());
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        toolbarView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                        toolbarView.requestLayout();
                    }
                });
                heightAnimator.addListener(toolbarAnimatorListener);
                heightAnimator.setInterpolator(new DecelerateInterpolator());
                heightAnimator.setDuration(100);
                heightAnimator.start();

            }

            if (shareItem != null) {
                shareItem.setVisibility(View.GONE);
            }
            setShareVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {

        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else {
            super.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
            if (requestCode == 21) {
                Logger.debug("BrowserActivity: Callback from BbmWebView location permission request");
                showLocationPermissionDialog(grantResults[0]);
            }
        }
    }

    /**
     * Only Allow is cached, with the origin as key in website_location_cache, so later requests
     * from that origin are granted without a dialog, while a denial is asked again. The false
     * third argument of invoke tells the WebView not to keep the decision itself.
     */
    private void showLocationPermissionDialog(int result) {
        final SharedPreferences websiteLocationPreferences =
            getSharedPreferences("website_location_cache", Context.MODE_PRIVATE);
        final AlertDialog activeDialog = permissionDialog.get();
        if (activeDialog != null && activeDialog.isShowing()) {
            Logger.debug("BrowserActivity.displayWebsitePermissionDialog: webview geolocation dialog already showing");
        } else if (!websiteLocationPreferences.contains(geolocationOrigin)) {
            // Built with the app's dialog theme; the buttons below depend on whether the runtime
            // permission was granted.
            final AlertDialog locationDialog = new AlertDialog.Builder(BrowserActivity.this, R.style.BBMAppTheme_dialog).create();
            // Not cancelable, so it closes only through its buttons or
            // onGeolocationPermissionsHidePrompt.
            locationDialog.setCancelable(false);
            // With the permission granted the user picks Allow or Deny for this origin. With it
            // denied, an information message offers a single button that refuses the request.
            if (result == PackageManager.PERMISSION_GRANTED) {
                locationDialog.setMessage(getString(R.string.webview_location_message,
                        geolocationOrigin));
                locationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.services_login_allow),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            websiteLocationPreferences.edit().putBoolean(geolocationOrigin, true).apply();
                            geolocationCallback.invoke(geolocationOrigin, true, false);
                            dialog.dismiss();
                            permissionDialog.clear();
                        }
                    }
                );
                locationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.services_login_deny),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            geolocationCallback.invoke(geolocationOrigin, false, false);
                            dialog.dismiss();
                            permissionDialog.clear();
                        }
                    }
                );
            } else if (result == PackageManager.PERMISSION_DENIED) {
                locationDialog.setMessage(getString(R.string.location_service_dialog_info));
                locationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.do_not_ask_now_button),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            geolocationCallback.invoke(geolocationOrigin, false, false);
                            dialog.dismiss();
                            permissionDialog.clear();
                        }
                    }
                );
            }
            locationDialog.show();
            // Stored weakly, so onPause, onResume and onGeolocationPermissionsHidePrompt can reach
            // the dialog without keeping it alive.
            permissionDialog = new WeakReference<>(locationDialog);
        } else if (websiteLocationPreferences.contains(geolocationOrigin)) {
            Logger.debug("BBMWebView: Cache exists for website: No prompt shown");
            geolocationCallback.invoke(geolocationOrigin, true, false);
        }
    }

    /**
     * On first run, stores today's date under hari_install_ku. On later runs, when
     * SponsorV3.Selisih.getHari of that stored value lies strictly between batas_bawah and
     * batas_atas and no iklan key exists, it calls iklan_banner on the IKLAN layout and
     * iklan_interstitial with 99.
     */
    private void showSponsorAd() {
        final LinearLayout iklan = (LinearLayout) findViewById(R.id.IKLAN);
        String batas_bawah = "2";
        String batas_atas = "299";
        SharedPreferences simpan = getSharedPreferences("hari_install_ku", MODE_PRIVATE);
        SharedPreferences.Editor editor = simpan.edit();
        if (simpan.contains("hari_install_ku")) {
            // Both bounds are strict: a getHari result of 5 passes, while 2 or 299 fails.
            if (SponsorV3.Selisih.getHari(simpan.getString("hari_install_ku", null)) > Integer.parseInt(batas_bawah) &&
                    SponsorV3.Selisih.getHari(simpan.getString("hari_install_ku", null)) < Integer.parseInt(batas_atas)) {
                if (!simpan.contains("iklan")) {
                    SponsorV3 iklan_lain = new SponsorV3();
                    iklan_lain.iklan_banner(iklan, 2, this);
                    Log.i("Tanggal Install: " + simpan.getString("hari_install_ku", null), "mbs selisih: " + SponsorV3.Selisih.getHari(simpan.getString("hari_install_ku", null)));
                    int jumlah = Integer.parseInt("99");
                    iklan_lain.iklan_interstitial(jumlah, this);
                }
            }
        } else {
            Calendar kalender = Calendar.getInstance();
            int tanggal = kalender.get(Calendar.DAY_OF_MONTH);
            int bulan = kalender.get(Calendar.MONTH) + 1;
            int tahun = kalender.get(Calendar.YEAR);
            // Day and month are not zero-padded, and the month is Calendar's 0-based value plus
            // one.
            String tgl_sekarang = tanggal + "/" + bulan + "/" + tahun;
            Log.i("mbs", "input mbs hari instal: " + tgl_sekarang);
            editor.putString("hari_install_ku", tgl_sekarang);
            editor.apply();
        }
    }

    /**
     * Always opens this activity, skipping the exclusion, API-level and preference checks that
     * openLinkInternal applies.
     */
    public static void startInAppBrowser(final String urlString, final Context context, String pageSource) {
        Logger.debug("BrowserActivity: Open in app webview");
        final Intent tmpIntent = new Intent(context, BrowserActivity.class);
        tmpIntent.putExtra("browser_url", urlString);
        tmpIntent.putExtra("page_source", pageSource);
        // activity will be launched from outside of a activity so FLAG_ACTIVITY_NEW_TASK needs to be set.
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(tmpIntent);
        } catch (final ActivityNotFoundException e) {
            Logger.error(e,
                "Failed to start OpenInBbmActivity; context=" + context +
                    " uri=" + urlString + " component=" +
                    (tmpIntent.getComponent() != null ? tmpIntent.getComponent().getClassName() : ""));
        }
    }

    public static void openLink(final String urlString, final Context context, String pageSource) {
        // Same as openLinkInternal with forceBrowser false, so the in-app browser is allowed when
        // the other checks pass.
        openLinkInternal(urlString, false, context, pageSource);
    }

    /**
     * Returns early for empty URLs, for URLs that StoreUtils.navigateToService handles, and for
     * invite-pin links whose last segment is neither a hex id nor a channel id. Every other URL
     * ends in either this activity or an implicit ACTION_VIEW intent.
     */
    public static void openLinkInternal(final String urlString, boolean forceBrowser, final Context context, String pageSource) {
        if (TextUtils.isEmpty(urlString)) {
            Logger.error("BrowserActivity: ", "Failed to start OpenInBbmActivity because url is empty; context=" + context);
            return;
        } else if (StoreUtils.navigateToService(urlString, context, Alaskaki.getSetupConfig(), pageSource)) {
            Logger.debug("BrowserActivity: Open in app webview for a service");
            return;
        }
        Uri uri = Uri.parse(urlString);
        boolean isShareInviteForSchemaBbmFromPartner = false;
        // contains() also accepts any host that includes this name, such as a subdomain.
        if (uri.getHost() != null && uri.getHost().contains("pin.bbm.com")) {

            String pinString = uri.getLastPathSegment();

            if (!(InviteHelper.isHexId(pinString) || InviteHelper.isChannelId(pinString))) {
                Logger.error("BrowserActivity: Pin is invalid so can not open : " + pinString);
                // The snackbar needs an Activity context; other contexts get a toast.
                if (context instanceof Activity) {
                    UiUtils.showSnackbarDefault((Activity) context, context.getString(R.string.invalid_link));
                } else {
                    Toast.makeText(context, context.getString(R.string.invalid_link), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // A valid invite-pin link always goes to the implicit intent, never to the in-app
            // browser.
            isShareInviteForSchemaBbmFromPartner  = true;
        }

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean prefOpenInBrowser = sharedPrefs.getBoolean("open_links_externally", false);

        boolean canOpenInBrowserActivity = false;
        // With minWebViewApi at 21, a device at API 19 opens links externally. At API 21 or above,
        // the in-app browser is allowed unless the user has set open_links_externally.
        if (Build.VERSION.SDK_INT >= minWebViewApi && !prefOpenInBrowser) {
            canOpenInBrowserActivity = true;
        }

        Intent intent;
        // Any one of these conditions sends the link to an implicit ACTION_VIEW intent, including
        // the app reporting setup complete; only when none holds does the link open in this
        // activity.
        if (!canOpenInBrowserActivity
            || isExcludedUrl(urlString)
            || Alaskaki.getInstance().isSetupComplete()
            || forceBrowser
            || isShareInviteForSchemaBbmFromPartner) {
            Logger.info("BrowserActivity: canOpenInBrowserActivity is false or urlString is excluded or still setting up; creating implicit intent");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            Logger.debug("BrowserActivity: Open in app webview");
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("browser_url", urlString);
            intent.putExtra("page_source", pageSource);
        }

        // NEW_TASK is added for both routes because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger.error(e,
                "Failed to start OpenInBbmActivity; context=" + context +
                    " uri=" + uri + " component=" +
                    (intent.getComponent() != null ? intent.getComponent().getClassName() : ""));
        }
    }
}
