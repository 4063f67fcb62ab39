/*
 * Wraps WebView with fixed settings for file access, cache, storage, media and plugins, a numbered
 * option switch, and URL routing that can send links to other activities instead of loading them
 * in place. Construction runs initAttributes, which applies those settings, sets default options
 * through setOption, and installs one WebViewClient and one WebChromeClient. The client decides
 * each navigation from openUrlsAsIntent, filterSchemes and supportedSchemes. The chrome client
 * forwards custom-view and geolocation events to a ChromeCallback, and it carries the alert-based
 * result path that evaluateJavascript uses before KitKat. JavaScript is off after construction, so
 * callers enable it with setOption or applyDefaults.
 */
package com.norvanor.ui;

import com.norvanor.R;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.util.UiUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class BbmWebView extends WebView {
    /**
     * Keys for setOption; each value maps to one case there, and a number with no case is ignored.
     */
    public static final int OPTION_BLOCK_NETWORK_IMAGES = 100;
    public static final int OPTION_BLOCK_ALL_NETWORK = 110;
    public static final int OPTION_ENABLE_ZOOM_BUTTONS = 120;
    public static final int OPTION_LOAD_IMAGES = 130;
    public static final int OPTION_ALLOW_JAVASCRIPT = 140;
    public static final int OPTION_JAVASCRIPT_OPEN_WINDOW = 150;
    public static final int OPTION_CACHE_WITHIN_PAGE = 160;
    public static final int OPTION_FILTER_SCHEME = 170;
    public static final int OPTION_LOAD_OVERVIEW = 180;
    public static final int OPTION_WIDE_VIEWPORT = 190;
    public static final int OPTION_ENABLE_LOCAL_STORAGE = 200;
    public static final int OPTION_DISPLAY_ZOOM_CONTROLS = 210;
    /**
     * Index into the BbmWebView styleable; initAttributes reads the boolean at this index into
     * openUrlsAsIntent.
     */
    private static final int META_DATA_LOAD_OVERVIEW = 0;
    /**
     * Prefixes a URL must start with to pass the scheme filter; starts with "https", grows through
     * addSupportedScheme, and getSupportedSchemeList hands out this same list, so edits to it
     * change filtering.
     */
    private List<String> supportedSchemes = new ArrayList<>();
    private WebSettings settings;
    /**
     * When true, every non-empty navigation goes to BrowserActivity.openLink and is never loaded
     * here; it is checked before filterSchemes.
     */
    private boolean openUrlsAsIntent = false;
    private boolean filterSchemes;
    private boolean isTextEditor = true;
    /**
     * Receives results of the pre-KitKat evaluateJavascript path; it stays set after use, so any
     * later alert with the bbm-alert: prefix also goes to it.
     */
    private ValueCallback<String> javascriptResultCallback;
    private ChromeCallback chromeCallback;
    private BbmWebView.ScrollListener scrollListener = null;

    /**
     * Turns on JavaScript (off after construction), overview mode and the wide viewport, then
     * makes the view visible and gives it focus.
     */
    public static void applyDefaults(BbmWebView webView) {
        webView.setOption(OPTION_ALLOW_JAVASCRIPT, true);
        webView.setOption(OPTION_LOAD_OVERVIEW, true);
        webView.setOption(OPTION_WIDE_VIEWPORT, true);
        webView.setVisibility(View.VISIBLE);
        webView.setFocusable(true);
        webView.requestFocus();
    }

    public BbmWebView(Context context) {
        super(context);
        // With no AttributeSet the styleable read is skipped, so openUrlsAsIntent stays false.
        initAttributes(context, null);
    }

    public BbmWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public BbmWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet);
    }

    @TargetApi(21)
    private void initAttributes(Context context, AttributeSet attributeSet) {
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check and the
        // TargetApi annotation.
        if (UiUtils.isLollipopOrLater()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        if (context != null && attributeSet != null) {
            // Read through the theme with no default style; recycled in finally so the TypedArray
            // is returned even if the read throws.
            TypedArray options = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.BbmWebView, 0, 0);
            try {
                openUrlsAsIntent = options.getBoolean(META_DATA_LOAD_OVERVIEW, false);
            } finally {
                options.recycle();
            }

        }

        // settings must be assigned before the setOption calls below, since every setOption case
        // except the scheme filter dereferences it.
        settings = super.getSettings();
        settings.setAllowContentAccess(true);

        // File access from the view and from file URLs is turned off; the FromFileURLs setters
        // exist only from API 16.
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Geolocation follows the remote flag as read once here; a later change to the flag does
        // not reach an existing view.
        settings.setGeolocationEnabled(RemoteConfig.getInstance().getBoolean("enable_webview_geolocation"));
        settings.setDatabaseEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        settings.setPluginState(WebSettings.PluginState.OFF);

        // Defaults: network and images load, built-in zoom is on, JavaScript and script-opened
        // windows are off.
        setOption(OPTION_BLOCK_NETWORK_IMAGES, false);
        setOption(OPTION_BLOCK_ALL_NETWORK, false);
        setOption(OPTION_ENABLE_ZOOM_BUTTONS, true);
        setOption(OPTION_ALLOW_JAVASCRIPT, false);
        setOption(OPTION_JAVASCRIPT_OPEN_WINDOW, false);
        setOption(OPTION_LOAD_IMAGES, true);

        // The "https" entry only matters once OPTION_FILTER_SCHEME is enabled.
        filterSchemes = false;
        supportedSchemes.add("https");

        setWebViewClient(new WebViewClient() {

            /**
             * Gives the host application a chance to take over the control when a new
             * url is about to be loaded in the current WebView.
             *
             * @param view The WebView that is initiating the callback.
             * @param url  The url to be loaded.
             * @return True if the host application wants to leave the current WebView
             * and handle the url itself, otherwise return false.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for an empty or null URL cancels the load instead of letting
                // WebView try it.
                if (TextUtils.isEmpty(url)) {
                    Logger.debug("BbmWebView: url is not valid: %s", url);
                    return true;
                } else {
                    Logger.debug("BbmWebView: Requested URL is: %s", url);

                    if (openUrlsAsIntent) {
                        // Uses the constructor's context, not the view's, to open the link.
                        BrowserActivity.openLink(url, context, "BBM Web View Launch Url as Intent");
                        return true;
                    } else {
                        // With filtering on, nothing loads in place: a URL whose prefix matches a
                        // listed scheme is sent out as ACTION_VIEW, and any other URL is dropped.
                        // With only "https" listed, a URL beginning https: opens externally while
                        // one beginning http: goes nowhere.
                        if (filterSchemes) {
                            boolean supported = false;
                            for (String supportedScheme: getSupportedSchemeList()) {
                                if (url.startsWith(supportedScheme)) {
                                    supported = true;
                                    break;
                                }
                                Logger.debug("This URL is not supported by WebView");
                            }
                            if (supported) {
                                try {
                                    // supported urls are handed to an external activity
                                    Uri uri = Uri.parse(url);
                                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    Logger.debug("BbmWebView: open an intent " + Intent.ACTION_VIEW + "with url:"+uri);
                                } catch (ActivityNotFoundException e) {
                                    // A missing handler is logged and the load is still cancelled.
                                    Logger.error(e);
                                }
                            }

                            return true;
                        }
                    }

                }
                // false lets the WebView load the URL itself; reached only when neither
                // openUrlsAsIntent nor filterSchemes is set.
                return false;
            }

        });

        setWebChromeClient(new WebChromeClient() {

            /**
             * Notify the host application that the associated webview has called window.alert()
             * to trigger a javascript alert. If overridden by the parent class returns
             * true, the default alert will not occur. If overridden, the callback is used
             * to finish dismissing the alert.
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                boolean consumed = false;

                if (javascriptResultCallback != null) {
                    // Only alerts tagged by evaluateJavascript are intercepted; other alerts
                    // return false and show the normal dialog.
                    if (message.startsWith("bbm-alert:")) {
                        message = message.replaceFirst("bbm-alert:", "");
                        // confirm() releases the page's blocked alert call without showing a
                        // dialog.
                        result.confirm();
                        // Quotes the value with backslashes and quotes escaped so it reads as a
                        // JSON string, the form the KitKat evaluateJavascript delivers; an alert
                        // text of a"b reaches the callback as "a\"b".
                        javascriptResultCallback.onReceiveValue(String.format("\"%s\"",
                                message.replace("\\", "\\\\").replace("\"", "\\\"")));
                        consumed = true;
                    }
                }

                return consumed;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Each chrome override runs the default behaviour first and then forwards to the
                // callback set by setBbmChromeClient, if one is set.
                super.onShowCustomView(view, callback);
                if (chromeCallback != null) {
                    chromeCallback.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (chromeCallback != null) {
                    chromeCallback.onHideCustomView();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                if (chromeCallback != null) {
                    chromeCallback.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
                if (chromeCallback != null) {
                    chromeCallback.onGeolocationPermissionsHidePrompt();
                }
            }

        });
    }

    /**
     * Callers get no error; the call has no effect.
     */
    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        // Intentionally ignored: no JavaScript interfaces are exposed
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // The ternary binds after &&, so this is false when isTextEditor is set and
        // UiUtils.isManufacturerMatchB() holds at API 15 or lower, and isTextEditor otherwise.
        return isTextEditor && (UiUtils.isManufacturerMatchB() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ?
                false : isTextEditor;
    }

    /**
     * Passing null stops forwarding; the default WebChromeClient behaviour still runs.
     */
    public void setBbmChromeClient(ChromeCallback callback) {
        this.chromeCallback = callback;
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        // Before KitKat the script runs inside a javascript: URL whose alert carries the value
        // back through onJsAlert. For script 1+1 the URL is javascript:alert('bbm-alert:' + 1+1),
        // and the alert text is bbm-alert:11 because the additions run left to right as string
        // concatenation.
        if (!UiUtils.isKitKatOrLater()) {
            this.javascriptResultCallback = resultCallback;
            final String input = String.format("javascript:alert('%s' + %s)", "bbm-alert:", script);
            loadUrl(input);
        } else {
            super.evaluateJavascript(script, resultCallback);
        }
    }

    public void setIsTextEditor(boolean isTextEditor) {
        this.isTextEditor = isTextEditor;
    }

    /**
     * Being final, the calls made during construction always run this body.
     */
    public final void setOption(int optionNum, boolean enable) {
        switch (optionNum) {
            case OPTION_BLOCK_NETWORK_IMAGES:
                settings.setBlockNetworkImage(enable);
                break;
            case OPTION_BLOCK_ALL_NETWORK:
                settings.setBlockNetworkLoads(enable);
                break;
            case OPTION_ENABLE_ZOOM_BUTTONS:
                settings.setBuiltInZoomControls(enable);
                break;
            case OPTION_LOAD_IMAGES:
                settings.setLoadsImagesAutomatically(enable);
                break;
            case OPTION_ALLOW_JAVASCRIPT:
                settings.setJavaScriptEnabled(enable);
                break;
            case OPTION_JAVASCRIPT_OPEN_WINDOW:
                settings.setJavaScriptCanOpenWindowsAutomatically(enable);
                break;
            case OPTION_CACHE_WITHIN_PAGE:
                // true selects LOAD_NO_CACHE; false restores LOAD_DEFAULT, the mode set at
                // construction.
                settings.setCacheMode(enable ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
                break;
            case OPTION_FILTER_SCHEME:
                // The only option held in a field rather than in WebSettings;
                // shouldOverrideUrlLoading reads it on each navigation.
                filterSchemes = enable;
                break;
            case OPTION_LOAD_OVERVIEW:
                settings.setLoadWithOverviewMode(enable);
                break;
            case OPTION_WIDE_VIEWPORT:
                settings.setUseWideViewPort(enable);
                break;
            case OPTION_ENABLE_LOCAL_STORAGE:
                settings.setDomStorageEnabled(enable);
                break;
            case OPTION_DISPLAY_ZOOM_CONTROLS:
                settings.setDisplayZoomControls(enable);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect filtering.
     */
    public List<String> getSupportedSchemeList() {
        return supportedSchemes;
    }

    /**
     * Adds a scheme to the supported list if it is not empty and not already present.
     *
     * @param allowedScheme
     */
    public final void addSupportedScheme(String allowedScheme) {
        // Null, empty and duplicate schemes are ignored; the comparison is exact, so "HTTPS" and
        // "https" are separate entries.
        if (!TextUtils.isEmpty(allowedScheme) && !supportedSchemes.contains(allowedScheme)) {
            supportedSchemes.add(allowedScheme);
        }
    }

    /**
     * Helper method to get user agent
     *
     * @param context The Context to get device user agent
     * @return The user agent for the device itself
     */
    public static String getUserAgent(Context context) {
        // getDefaultUserAgent exists from API 17; if it throws, the reflective path below is
        // tried.
        if (UiUtils.isJellyBeanMr1OrLater()) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // Ignoring exception, just try a different way.
                Logger.warn("getDefaultUserAgent failed: ignoring and trying another method as this is expected on some devices");
                Logger.logJson(e);
            }
        }
        String userAgent;
        try {
            // Builds a WebSettings through its declared (Context, WebView) constructor by
            // reflection and resets accessibility afterwards. Any exception, including the
            // constructor not existing, falls back to a throwaway WebView whose settings supply
            // the string.
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                WebSettings settings = constructor.newInstance(context, null);
                userAgent = settings.getUserAgentString();
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    @Override
    protected void onScrollChanged(int currentLeft, int currentTop, int oldLeft, int oldTop) {
        // Only vertical positions are forwarded, and before the superclass handles the change.
        if (scrollListener != null) {
            scrollListener.onScrolled(currentTop, oldTop);
        }
        super.onScrollChanged(currentLeft, currentTop, oldLeft, oldTop);
    }

    public void setOnScrollChangeListener(BbmWebView.ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Receives the new and previous vertical scroll offsets from onScrollChanged.
     */
    public interface ScrollListener {
        void onScrolled(int newScrollPositionY, int oldScrollPositionY);
    }

    /**
     * Mirrors four WebChromeClient events; each is called after the default handling in the chrome
     * client.
     */
    public interface ChromeCallback {
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

        void onGeolocationPermissionsHidePrompt();
    }

}
