/*
 * Shows the setup error screen for the ID stage and keeps its text in line with the current
 * connection error. onCreate picks a light or standard theme and matching layout from one flag,
 * wires the retry button and records the platform IDs error state. A monitor started in onResume
 * and stopped in onPause calls replaceWithActivity once the setup screen state leaves
 * STATE_BBID_ERROR. Otherwise it sets the title and description for the current error kind.
 * Resuming also starts a time-on-screen timer and shows the report-problem link without its usual
 * delay.
 */
package com.norvanor.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bbm.ap.PlatformIds;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.ErrorKind;
import com.norvanor.util.UiUtils;

public final class SetupBbidErrorActivity extends SetupLauncherActivity {
    private TextView errorTitleView;
    private TextView errorDescriptionView;
    private Button retryButton;
    private ReportProblemView reportProblemView;

    private ObservableMonitor stateCallback = new ObservableMonitor((byte) 0) {
        @Override
        protected void evaluate() throws ObservableException {
            // Once setup has moved to another screen state, this screen hands over instead of
            // updating its text.
            if (Alaskaki.getInstance().getSetupState().activeScreenSource.get().state != SetupScreenState.STATE_BBID_ERROR) {
                replaceWithActivity();
            } else {
                String errorTitleText;
                CharSequence errorDescriptionText;
                ErrorKind errorKind = Alaskaki.getConnectionState().error;
                // Only NetworkConnectionError gets its own wording; every other kind falls through
                // to the generic title and message.
                switch (errorKind) {
                    case NetworkConnectionError:
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        // A connected active network gets the limited-connection text; no active
                        // network, or one that is not connected, gets the connection-off text.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            errorTitleText = getString(R.string.setup_error_title);
                            errorDescriptionText = getString(R.string.limited_network_connection_info);
                        } else {
                            errorTitleText = getString(R.string.no_connection_found);
                            errorDescriptionText = getString(R.string.your_connection_to_the_wireless_network_is_turned_off);
                        }
                        break;
                    default:
                        errorTitleText = getString(R.string.setup_error_title);
                        // Only this message is parsed as HTML, so markup in the string is
                        // rendered.
                        errorDescriptionText = Html.fromHtml(getString(R.string.setup_error_message));
                        break;
                }

                errorTitleView.setText(errorTitleText);
                errorDescriptionView.setText(errorDescriptionText);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean isWebRefreshBbid = UiUtils.isBbidWebRefreshEnabled();
        // The theme is set before setContentView so the inflated views pick it up.
        this.setTheme(isWebRefreshBbid ? R.style.BBMAppThemeLight : R.style.BBMAppTheme);

        setContentView(isWebRefreshBbid ? R.layout.activity_setup2_error_bbid_web_refresh : R.layout.activity_setup2_error);

        // Both layouts must define these four ids; a missing one leaves a null that fails on first
        // use below or in onResume.
        errorTitleView = (TextView) findViewById(R.id.error);
        errorDescriptionView = (TextView) findViewById(R.id.errorDescription);
        retryButton = (Button) findViewById(R.id.button_retry);
        reportProblemView = (ReportProblemView) findViewById(R.id.report_problem);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Logger.logGesture("Setup BBID Error Retry", SetupBbidErrorActivity.class);
                // Retry only logs the gesture and stops services; this screen then relies on the
                // state monitor to react.
                Alaskaki.getInstance().stopServices();
            }
        });

        final PlatformIds.PlatformIdsErrorState state = PlatformIds.getPlatformIdsErrorState();
        // Records the ids_error value from the platform IDs error state.
        Alaskaki.getEventTracker().recordSplashTime(state.ids_error);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInSetupError);
        this.stateCallback.start();
        // Shows the link at once and cancels its delayed reveal.
        this.reportProblemView.showImmediately();
    }

    @Override
    protected void onPause() {
        // The monitor is stopped before the timer, so no text update runs after the screen stops
        // counting time.
        this.stateCallback.stop();
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInSetupError);
        super.onPause();
    }
}
