/*
 * Shows a setup error screen whose title and message are chosen from an integer result code in the
 * intent, with a retry button. onCreate picks the theme and layout from a flag, wires retry, then
 * calls showError. onNewIntent records the code with the event tracker and calls showError again
 * for the new intent. Retry optionally launches an intent carried as an extra, sets RESULT_RETRY,
 * requests setup when a network is connected, and finishes. Certain codes instead rewire the
 * button to a certificate web page, reveal a device-time view or open a no-connection dialog.
 * onResume and onPause time the stay on this screen.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.setup.ReportProblemView;
import com.norvanor.setup.SetupErrorActivity;
import com.norvanor.ui.BbmWebView;
import com.norvanor.util.UiUtils;

public class BbidErrorActivity extends Activity
{
    public static String RETRY_INTENT_EXTRA;
    public static int RESULT_RETRY;
    public static int RESULT_ABORT;
    private Button retryButton;
    private TextView descriptionView;
    private TextView errorView;
    private View dateTimeZoneView;
    private ReportProblemView reportProblemView;
    AlertDialog dialog;

    static {
        // The extra key is the class name; under it the caller can put the Intent to launch on
        // retry.
        BbidErrorActivity.RETRY_INTENT_EXTRA = "com.norvanor.ui.activities.BbidErrorActivity";
        BbidErrorActivity.RESULT_RETRY = 1;
        BbidErrorActivity.RESULT_ABORT = 2;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean bbidWebRefreshEnabled = UiUtils.isBbidWebRefreshEnabled();
        // The theme is set before setContentView so the chosen layout inflates with it.
        this.setTheme(bbidWebRefreshEnabled ? R.style.BBMAppThemeLight : R.style.BBMAppTheme);
        this.setContentView(bbidWebRefreshEnabled ? R.layout.activity_setup2_error_bbid_web_refresh : R.layout.activity_setup2_error);
        this.retryButton = (Button)this.findViewById(R.id.button_retry);
        this.descriptionView = (TextView)this.findViewById(R.id.errorDescription);
        this.errorView = (TextView)this.findViewById(R.id.error);
        this.reportProblemView = (ReportProblemView)this.findViewById(R.id.report_problem);
        this.dateTimeZoneView = this.findViewById(R.id.error_device_datetime_zone);
        this.descriptionView.setText(Html.fromHtml(this.getString(R.string.setup_error_message)));
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                Logger.logGesture("Retrying on BBID error", BbidErrorActivity.class);
                // A missing retry intent is allowed: the activity then only sets its result and
                // finishes.
                final Intent retryIntent = (Intent)BbidErrorActivity.this.getIntent().getParcelableExtra(BbidErrorActivity.RETRY_INTENT_EXTRA);
                if (retryIntent != null) {
                    BbidErrorActivity.this.startActivity(retryIntent);
                }
                BbidErrorActivity.this.setResult(BbidErrorActivity.RESULT_RETRY);
                // Setup is requested only with an active connected network, but the activity
                // finishes either way.
                if (BbidErrorActivity.this.isNetworkConnected()) {
                    Alaskaki.getDataModel().requestSetup();
                }
                BbidErrorActivity.this.finish();
            }
        });
        this.showError(this.getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A missing code defaults to 49999, the same default showError uses.
        Alaskaki.getEventTracker().recordSplashTime(intent.getIntExtra("IDS_ACTIVTY_RESULT", 49999));
        this.showError(intent);
    }

    @Override
    protected void onPause() {
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInSetupError);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInSetupError);
        this.reportProblemView.showImmediately();
    }

    private void showError(final Intent intent) {
        CharSequence message = Html.fromHtml(this.getString(R.string.setup_error_message));
        String title = this.getString(R.string.setup_error_title);
        // Title and message start as the generic setup error texts, so any code not listed below
        // keeps them. A missing extra selects the 49999 case.
        switch (intent.getIntExtra("IDS_ACTIVTY_RESULT", 49999)) {
            case 50152: {
                // Although the log calls this code no error, the screen still shows the generic
                // problem message.
                Logger.info("IDS error callback was invoked with the code 'USER_CASCELLED_AUTHORIZATION', which isn't an error", new Object[0]);
                message = this.getString(R.string.a_problem_has_occurred_in_bbm);
                break;
            }
            case 50156: {
                // Codes 50156 and 50004 produce identical title and message.
                title = this.getString(R.string.unable_to_complete_setup);
                message = this.getString(R.string.blackberry_id_is_not_responding);
                break;
            }
            case 50503: {
                message = this.getString(R.string.blackberry_id_session_timeout);
                break;
            }
            case 50501: {
                title = this.getString(R.string.sms_verification_error);
                message = this.getString(R.string.sms_error_verfication_msg);
                break;
            }
            case 50150: {
                message = this.getString(R.string.a_problem_has_occurred_in_bbm);
                break;
            }
            case 49999: {
                Logger.info("IDS error callback was invoked with the deprecated code 'IDS_DEFAULT_ERROR', which isn't supposed to be used anymore", new Object[0]);
                message = this.getString(R.string.a_problem_has_occurred_in_bbm);
                break;
            }
            case 50004: {
                title = this.getString(R.string.unable_to_complete_setup);
                message = this.getString(R.string.blackberry_id_is_not_responding);
                break;
            }
            case 50012: {
                String activityInfo;
                // A missing info extra becomes an empty string, which matches neither special text
                // below.
                if (intent.hasExtra("IDS_ACTIVTY_INFO")) {
                    activityInfo = intent.getStringExtra("IDS_ACTIVTY_INFO");
                }
                else {
                    activityInfo = "";
                }
                // On this case-insensitive match, the retry listener set in onCreate is replaced.
                // No other branch restores it, so the new text and action persist through later
                // codes received by onNewIntent.
                if (activityInfo != null && activityInfo.length() > 0 && activityInfo.equalsIgnoreCase("LoginActivity SSL Error code = 5")) {
                    message = this.getString(R.string.ids_error_cert_problem_message);
                    this.retryButton.setText(this.getString(R.string.do_not_ask_now_button));
                    this.retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View view) {
                            final BbmWebView bbmWebView = (BbmWebView)BbidErrorActivity.this.findViewById(R.id.webview_show_cert_page);
                            // JavaScript is switched on only for this certificate page view.
                            bbmWebView.setOption(BbmWebView.OPTION_ALLOW_JAVASCRIPT, true);
                            bbmWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                                    // Only links to the page's own host are opened.
                                    if (!"messenger.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
                                        // Returning true without loading means links to other
                                        // hosts do nothing at all inside the view.
                                        return true;
                                    }
                                    // A same-host link is handed to an external VIEW intent, and
                                    // this screen finishes rather than navigating inside the
                                    // WebView.
                                    final Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    BbidErrorActivity.this.startActivity(intent);
                                    BbidErrorActivity.this.finish();
                                    return true;
                                }
                            });
                            bbmWebView.setWebChromeClient(new WebChromeClient());
                            bbmWebView.loadUrl("https://messenger.example/cert/");
                            bbmWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                }
                // This second info text switches to the incorrect device time screen and reveals
                // the date/time/zone view through SetupErrorActivity's helper.
                if (activityInfo != null && activityInfo.length() > 0 && activityInfo.equalsIgnoreCase("CA trust cannot be established")) {
                    title = this.getString(R.string.incorrect_device_time);
                    message = this.getString(R.string.please_ensure_the_device_time_is_correctly_set);
                    SetupErrorActivity.showIncorrectDateTimeZoneView(this.dateTimeZoneView);
                    break;
                }
                // When 50012 carries neither special text, the outcome depends on connectivity:
                // offline shows a dialog, online shows a limited-connection message.
                if (!this.isNetworkConnected()) {
                    title = this.getString(R.string.no_connection_found);
                    message = this.getString(R.string.your_connection_to_the_wireless_network_is_turned_off);
                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(final DialogInterface dialogInterface) {
                            // Cancelling the dialog, unlike pressing a button, also finishes the
                            // activity.
                            BbidErrorActivity.this.dialog = null;
                            BbidErrorActivity.this.finish();
                        }
                    };
                    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            BbidErrorActivity.this.dialog = null;
                            dialogInterface.dismiss();
                            switch (which) {
                                // BUTTON_NEGATIVE is the only button that opens the system
                                // settings screen.
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    BbidErrorActivity.this.startActivity(new Intent("android.settings.SETTINGS"));
                                    break;
                                }
                                default: {
                                    // The positive button only dismisses the dialog, leaving the
                                    // error screen open.
                                    break;
                                }
                            }
                        }
                    };
                    (this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.BBMAppTheme_dialog)).setMessage(R.string.your_connection_to_the_wireless_network_is_turned_off).setOnCancelListener(cancelListener).setPositiveButton(R.string.ok, clickListener).setNegativeButton(R.string.settings, clickListener).create()).show();
                }
                else {
                    message = this.getString(R.string.limited_network_connection_info);
                }
                break;
            }
            default: {
                break;
            }
        }
        // The title goes to errorView and the message to descriptionView, overwriting whatever a
        // previous intent set.
        this.descriptionView.setText(message);
        this.errorView.setText(title);
    }

    private boolean isNetworkConnected() {
        // With no active network, getActiveNetworkInfo returns null, which counts as not
        // connected.
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
