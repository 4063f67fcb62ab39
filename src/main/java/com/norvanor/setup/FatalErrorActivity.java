/*
 * Setup error screen that shows a fixed fatal-error message with an empty description. Its retry
 * button refreshes the service layer when a binder is present and always moves on through
 * replaceWithActivity. Time on screen is tracked from resume to pause.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BbmService;
import com.norvanor.R;
import com.norvanor.diagnostics.EventTracker.EventProperty;
import com.norvanor.util.UiUtils;

public final class FatalErrorActivity extends SetupLauncherActivity {
    private ReportProblemView reportView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean refreshEnable = UiUtils.isBbidWebRefreshEnabled();
        // The theme is set before setContentView so the chosen layout is inflated with it; the
        // refresh flag picks both the light theme and the matching layout.
        setTheme(refreshEnable ? R.style.BBMAppThemeLight : R.style.BBMAppTheme);
        setContentView(refreshEnable ? R.layout.activity_setup2_error_bbid_web_refresh : R.layout.activity_setup2_error);
        TextView errorView = (TextView) findViewById(R.id.error);
        TextView errorDescriptionView = (TextView) findViewById(R.id.errorDescription);
        ((Button) findViewById(R.id.button_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Alaskaki alaskaki = Alaskaki.getInstance();
                // Only restart when the service is bound.
                if (alaskaki.serviceBinder != null) {
                    BbmService.getServiceLayer(alaskaki.serviceBinder.getService()).refresh();
                }
                // Runs even when no binder is present, so retry always leaves this screen.
                FatalErrorActivity.this.replaceWithActivity();
            }
        });
        this.reportView = (ReportProblemView) findViewById(R.id.report_problem);
        errorView.setText(getResources().getString(R.string.setup_fatal_error));
        errorDescriptionView.setText("");
    }

    @Override
    protected final void onResume() {
        super.onResume();
        Alaskaki.getEventTracker().startActivityTimer(EventProperty.TimeInSetupError);
        // The report view is shown at once on every resume.
        this.reportView.showImmediately();
    }

    @Override
    protected final void onPause() {
        Alaskaki.getEventTracker().stopActivityTimer(EventProperty.TimeInSetupError);
        super.onPause();
    }
}
