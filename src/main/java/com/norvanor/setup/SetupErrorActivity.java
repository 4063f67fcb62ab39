/*
 * Shows the setup error screen and keeps it in step with setup state while the activity is
 * resumed. Two monitors are started in onResume and stopped in onPause. The first monitor leaves
 * the screen once the active setup screen is no longer the error screen. Otherwise it maps the
 * current setup error to a title and description, and records each new error once with the event
 * tracker. The second monitor asks the data model for setup again when the server reports verified
 * credentials but no setup request, and the retry button requests setup directly after stopping
 * services.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.SetupState;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.UiUtils;
import com.google.common.base.Optional;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Displays setup error screen.
 */
public final class SetupErrorActivity extends SetupLauncherActivity {

    /**
     * If the active setup screen has left the error state, it calls replaceWithActivity and
     * returns before any text is set, so a stale error is never shown.
     */
    private ObservableMonitor errorStateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected void evaluate() throws ObservableException {
            Alaskaki alaskaki = Alaskaki.getInstance();
            Alaskaki.getInstance();
            BbmdsModel model = Alaskaki.getDataModel();

            if (alaskaki.getSetupState().activeScreenSource.get().state != SetupScreenState.STATE_ERROR) {
                replaceWithActivity();
                return;
            }

            String errorTitle = getString(R.string.a_problem_has_occurred_in_bbm);
            String errorDescription = "";
            // While connected the error is always TemporaryServerError; otherwise the data model's
            // setup state is used, and UnknownError is used when that Optional is absent, which
            // falls to the default branch below.
            SetupState errorStatus = (Alaskaki.getInstance().isConnected() ?
                    Optional.of(SetupState.TemporaryServerError) : model.getSetupState())
                    .or(SetupState.UnknownError);
            dateTimeZoneView.setVisibility(View.GONE);

            switch (errorStatus) {
            case EmailNotValid:
                errorTitle = getString(R.string.email_not_valid);
                errorDescription = getString(R.string.there_is_no_bbm_account_associated_with_this_email_address);
                break;
            case FileNotValid:
                errorTitle = getString(R.string.file_not_valid);
                errorDescription = getString(R.string.backup_file_is_not_valid);
                break;
            // Both server error states share the temporary-error texts.
            case TemporaryServerError:
            case PermanentServerError:
                errorTitle = getString(R.string.temporary_server_error);
                errorDescription = getString(R.string.a_temporary_server_error_has_occurred);
                break;
            case Disabled:
                errorTitle = getString(R.string.unable_to_connect);
                errorDescription = getString(R.string.you_need_a_data_plan_to_use_bbm);
                break;
            // Cases that set only a title keep the empty description set above.
            case AttemptingReconnect:
                errorTitle = getString(R.string.bbm_has_lost_its_connection);
                break;
            case InvalidSetupState:
                errorTitle = getString(R.string.a_problem_has_occurred_in_bbm);
                break;
            case VerifyDeviceTime:
                errorTitle = getString(R.string.incorrect_device_time);
                errorDescription = getString(R.string.please_ensure_the_device_time_is_correctly_set);
                // Only this case makes the date and time zone view visible. It is hidden before
                // the switch on every evaluation.
                showIncorrectDateTimeZoneView(dateTimeZoneView);
                break;
            case RestartRequired:
                errorTitle = getString(R.string.a_problem_has_occurred_in_bbm);
                break;
            case NoBlackBerryData:
                errorTitle = getString(R.string.no_blackberry_data);
                errorDescription = getString(R.string.bbm_is_unable_to_connect_to_the_server);
                break;
            // Unmapped states, UnknownError among them, keep the generic problem title and an
            // empty description and are only logged.
            default:
                Logger.info("Default Error title used for error  %s", errorStatus.name());
            }

            titleView.setText(errorTitle);
            descriptionView.setText(errorDescription);

            // An error is counted only when it differs from the last one this instance recorded,
            // so repeated evaluations with the same state do not raise setupErrorCount; e.g.
            // EmailNotValid, EmailNotValid, FileNotValid adds 2, and since currentError starts
            // null the first one always counts.
            if (currentError != errorStatus) {
                currentError = errorStatus;
                EventTracker eventTracker = Alaskaki.getEventTracker();
                eventTracker.setupErrorCount++;
                eventTracker.lastSetupError = currentError;
            }
        }
    };

    /**
     * Requests setup only when the bbidState credentials read "Verified" and the setupState state
     * reads "NotRequested", both compared without regard to case.
     */
    private ObservableMonitor setupStateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected void evaluate() throws ObservableException {
            String serverSetupState = Alaskaki.getDataModel().getGlobal("setupState")
                    .getValue().optString("state");
            String serverBbidState = Alaskaki.getDataModel().getGlobal("bbidState")
                    .getValue().optString("credentials");
            if (serverBbidState.equalsIgnoreCase("Verified")
                    && serverSetupState.equalsIgnoreCase("NotRequested")) {
                Alaskaki.getDataModel().requestSetup();
            }
        }
    };

    private TextView titleView;
    private TextView descriptionView;
    private ReportProblemView reportProblemView;
    private View dateTimeZoneView;
    /**
     * Last error sent to the event tracker; null until the first evaluation that gets past the
     * screen-state check.
     */
    private SetupState currentError;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // One flag picks both the theme and the layout so they stay matched, and setTheme runs
        // before setContentView so the layout inflates with that theme.
        boolean bbidWebRefreshEnabled = UiUtils.isBbidWebRefreshEnabled();
        setTheme(bbidWebRefreshEnabled ? R.style.BBMAppThemeLight : R.style.BBMAppTheme);
        setContentView(bbidWebRefreshEnabled ? R.layout.activity_setup2_error_bbid_web_refresh : R.layout.activity_setup2_error);

        // Both layouts must hold these ids with these view types, since the results are cast and
        // used without null checks.
        titleView = (TextView) findViewById(R.id.error);
        descriptionView = (TextView) findViewById(R.id.errorDescription);
        reportProblemView = (ReportProblemView) findViewById(R.id.report_problem);
        dateTimeZoneView = findViewById(R.id.error_device_datetime_zone);

        Button retryButton = (Button) findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("Retry", SetupErrorActivity.class);
                Alaskaki.getInstance().stopServices();
                Alaskaki.getDataModel().requestSetup();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TimeInSetupError timer is paired with the stop in onPause, so it covers only resumed
        // time.
        Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInSetupError);

        // Paired with the stops in onPause, so the monitors and the report-problem view are active
        // only while resumed.
        errorStateTask.start();
        setupStateTask.start();
        reportProblemView.showImmediately();
    }

    @Override
    protected void onPause() {
        setupStateTask.stop();
        errorStateTask.stop();
        Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInSetupError);
        super.onPause();
    }

    /**
     * Static and public so any container holding error_date_time and error_timezone can use it; it
     * fills both with the device's current time and zone, then makes the container visible. The
     * zone text is the short standard name, a comma, then the long standard name, e.g. "PST,
     * Pacific Standard Time".
     */
    public static void showIncorrectDateTimeZoneView(View view) {
        TextView dateTextView = (TextView) view.findViewById(R.id.error_date_time);

        // Shows date, time and year with an abbreviated month, formatted for the view's context.
        dateTextView.setText(DateFormatUtils.formatDateTime(view.getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));

        TextView timezoneTextView = (TextView) view.findViewById(R.id.error_timezone);
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        timezoneTextView.setText(new StringBuilder()
                .append(timeZone.getDisplayName(false, TimeZone.SHORT))
                .append(", ")
                .append(timeZone.getDisplayName(false, TimeZone.LONG))
                .toString());

        view.setVisibility(View.VISIBLE);
    }
}
