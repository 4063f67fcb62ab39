/*
 * Runs a report-a-problem screen: a list of report choices whose first row opens
 * ComposeReportActivity and, in debug or internal builds, a button that generates a problem report
 * file. The button moves showStep to STEP_PROGRESS, which starts a ReportLogTask. That task reads
 * the service status on the main thread, builds a metadata JSONObject and calls
 * ProblemReport.createProblemReport in the background; when it completes, it copies the file to
 * external storage and finishes the activity. onPause cancels a running task, and onResume starts
 * a new one while the screen is still on that step. After creation, an upgrade dialog may be
 * shown, depending on global model state.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bbm.ap.Platform;
import com.norvanor.AppConfig;
import com.norvanor.Alaskaki;
import com.norvanor.BuildChannel;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.reports.ui.ComposeReportActivity;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.FileUtils;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.ProblemReport;
import com.norvanor.util.UiUtils;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guides user through sending a description of their problem.
 */
public final class ReportProblemActivity extends BaliWatchedActivity {

    @Inject
    SafeValidator messageStore;

    @BindView(R.id.choose_to_report)
    ListView mChooseToReport;
    @BindView(R.id.report_progress)
    TextView mReportStatusTextView;
    @BindView(R.id.activity_report_problem_step_main)
    View mStepMainView;
    @BindView(R.id.activity_report_problem_step_progress)
    View mStepProgressView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Set once an upgrade dialog has been dismissed or cancelled, so a later onPostCreate on this
     * instance shows no dialog.
     */
    private boolean upgradeShown;
    private android.support.v7.app.AlertDialog upgradeDialog;
    /**
     * Built in the constructor from Build fields; manufacturer M, model X1 and release 9 give
     * "Android-M-X1-9".
     */
    private final String deviceInfo;

    private ToolbarStyler toolbarHelper = null;
    /**
     * Starts at STEP_MAIN and changes only in showStep; onResume reads it to restart an
     * interrupted report run.
     */
    private int currentStep;
    /**
     * Present from the moment showStep starts a run; only onPause sets it back to absent, and
     * onResume uses that absence to decide whether to start another run.
     */
    private com.google.common.base.Optional<ReportLogTask> reportTask;
    /**
     * Set only by the generate button; onPostExecute copies the file and closes the screen only
     * when this is true.
     */
    private boolean generateRequested;

    /**
     * Plain int constants instead of an enum; values returns a copy, so callers cannot change
     * ALL_STEPS.
     */
    static final class Step {
        public static final int STEP_MAIN = 1;
        public static final int STEP_REVIEW = 2;
        public static final int STEP_PROGRESS = 3;
        public static final int STEP_DONE = 4;
        private static final int[] ALL_STEPS = {STEP_MAIN, STEP_REVIEW, STEP_PROGRESS, STEP_DONE};

        public static int[] values() {
            return ALL_STEPS.clone();
        }

        // This class is not meant to be instantiated. Suppress the default constructor.
        protected Step() {}
    }

    public ReportProblemActivity() {
        deviceInfo = String.format("Android-%s-%s-%s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        currentStep = Step.STEP_MAIN;
        reportTask = com.google.common.base.Optional.absent();
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    /**
     * Both the click listener and the cancel listener route here. The preference timestamp is
     * written only while upgradeDialog is still referenced, and nulling it afterwards means a
     * repeated call only sets the flag.
     */
    protected final void onUpgradeDismissed() {
        upgradeShown = true;
        if (upgradeDialog != null) {
            Alaskaki.getDefaultPreferences().edit().putLong("inapp_upgrade_notification_last_show_timestamp", System
                    .currentTimeMillis()).apply();
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
            upgradeDialog = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_report_problem);

        ButterKnife.bind(this);

        getActivityComponent().inject(this);

        setupToolbarWithTitle(mToolbar, getString(R.string.title_report_in_problem_reoport));
        toolbarHelper = new ToolbarStyler(this, mToolbar);
        toolbarHelper.applyToolbarTheme();

        // Subtitles come from one string array and titles from another, loaded inside the adapter;
        // the two arrays are used index by index.
        ChooseToReportAdapter adapter = new ChooseToReportAdapter(
                getApplicationContext(),
                getResources().getStringArray(R.array.choose_to_report_subtitle));
        mChooseToReport.setAdapter(adapter);
        mChooseToReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row has an action; taps on other rows do nothing.
                if (position == 0) {
                    startActivity(new Intent(ReportProblemActivity.this, ComposeReportActivity.class));
                }
            }
        });

        // The generate button stays hidden in other builds, and it hides itself on click, so it
        // can start at most one run.
        if (AppConfig.DEFAULT_CHANNEL == BuildChannel.DEBUG || Alaskaki.isInternalBuild()) {
            final TextView generateButton = (TextView) findViewById(R.id.problem_report_generate);
            generateButton.setVisibility(View.VISIBLE);
            generateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateButton.setVisibility(View.GONE);
                    generateRequested = true;
                    showStep(Step.STEP_PROGRESS);
                }
            });
        }
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (upgradeShown) {
            return;
        }
        String state = Alaskaki.getDataModel().getGlobal("setupState").getValue().optString("state");
        // All three conditions must hold: the service is connected, setupState's state is exactly
        // "Success", and showNotification is true. optString yields "" and optBoolean yields false
        // when a key is missing, so an absent key prevents the dialog.
        if (Alaskaki.getServiceStatus().state == ServiceLayer.ConnectionMode.CONNECTED && state.equals("Success") && Alaskaki.getDataModel().getGlobal("upgradeNotification").getValue().optBoolean("showNotification")) {
            upgradeDialog = InAppUpgradeActivity.createUpgradeDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportProblemActivity.this.onUpgradeDismissed();
                }
            });
            upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ReportProblemActivity.this.onUpgradeDismissed();
                }
            });
            upgradeDialog.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only when an earlier run was dropped while on the progress step, that is, when
        // currentStep is still STEP_PROGRESS but reportTask was cleared. A first visit never
        // reaches this, because currentStep starts at STEP_MAIN.
        if (currentStep == Step.STEP_PROGRESS && !reportTask.isPresent()) {
            showStep(Step.STEP_PROGRESS);
        }
    }

    @Override
    public final void onPause() {
        // Cancelling means onPostExecute never runs for this task, so leaving the screen drops this
        // run and skips the copy and the close; onResume starts a new run.
        if (reportTask.isPresent()) {
            reportTask.get().cancel(true);
            reportTask = com.google.common.base.Optional.absent();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing upgrade dialog so it does not outlive the activity window.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * Descends from {@link android.widget.BaseAdapter}.
     * Populates the adapter with data for ListView items.
     */
    public final class ChooseToReportAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final String[] titles;
        private final String[] subtitles;
        private final String[] englishTitles;

        /**
         * Constructor for ChooseToReportAdapter.
         *
         * @param context      The Android application context.
         * @param subtitleText Subtitle text.
         */
        public ChooseToReportAdapter(final Context context, final String[] subtitleText) {
            // titles uses the application context's resources in the current locale. englishTitles
            // is read by switching this activity's resource configuration to "en" and loading the
            // same array, then restoring the previous locale with a second updateConfiguration.
            this.inflater = LayoutInflater.from(context);
            this.titles = context.getResources().getStringArray(R.array.choose_to_report_title);
            Locale locale = new Locale("en");
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            Locale oldLocale = configuration.locale;
            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
            englishTitles = resources.getStringArray(R.array.choose_to_report_title);
            configuration.locale = oldLocale;
            resources.updateConfiguration(configuration, null);
            this.subtitles = subtitleText;
        }

        @Override
        public final int getCount() {
            // The row count comes from titles, so subtitles, when present, needs at least as many
            // entries, or getView throws ArrayIndexOutOfBoundsException.
            return titles.length;
        }

        @Override
        public final Object getItem(final int position) {
            return titles[position];
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking up both
            // TextViews again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_report_problem, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.report_problem_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.report_problem_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(titles[position]);
            // Without subtitles, the subtitle is hidden and the title's top padding is copied to
            // its bottom, giving equal padding above and below. With subtitles, the title's bottom
            // padding is 0 and the subtitle is shown with its text.
            if (subtitles == null) {
                holder.subtitle.setVisibility(View.GONE);
                holder.title.setPadding(0, holder.title.getPaddingTop(),
                        0, holder.title.getPaddingTop());
            } else {
                holder.title.setPadding(0, holder.title.getPaddingTop(),
                        0, 0);
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(subtitles[position]);
            }
            return convertView;
        }

        /** Class to hold the views that are used for each row in the ChooseToReport ListView. */
        final class ViewHolder {
            TextView title;
            TextView subtitle;
        }
    }

    /**
     * Hides the keyboard first. STEP_DONE finishes without touching views; any other step shows
     * only its own panel, so STEP_REVIEW, which has none here, hides both the main and progress
     * panels.
     */
    private void showStep(final int step) {
        UiUtils.hideSoftKeyboardAndClearFocus(this, true);

        if (step == Step.STEP_DONE) {
            // Nothing more to do
            finish();
        } else {
            mStepMainView.setVisibility(step == Step.STEP_MAIN ? View.VISIBLE : View.GONE);
            mStepProgressView.setVisibility(step == Step.STEP_PROGRESS ? View.VISIBLE : View.GONE);

            // Do any initialization now
            switch (step) {
            case Step.STEP_PROGRESS:
                mReportStatusTextView.setText(R.string.report_problem_activity_generating_report);
                // An AsyncTask instance can run only once, so each progress step creates a new
                // ReportLogTask; execute is called with no arguments.
                reportTask = com.google.common.base.Optional.of(new ReportLogTask());
                reportTask.get().execute();
                break;
            case Step.STEP_DONE:
                finish();
                break;
            default:
                break;
            }
            // Update the current step
            currentStep = step;
        }
    }

    /**
     * Asynchronous task to generate the problem report when we're in the PROGRESS step.
     */
    private final class ReportLogTask extends AsyncTask<String, Void, File> {
        /**
         * Captured in onPreExecute on the main thread before doInBackground runs, so buildReport
         * reads a snapshot taken when the run started.
         */
        private ServiceLayer.ConnectionSnapshot platformInfo;

        @Override
        protected final File doInBackground(final String... params) {
            return buildReport(params);
        }

        @Override
        protected final void onPostExecute(final File logFile) {
            // A null file is only logged, and the screen stays on the progress step. Otherwise,
            // when generateRequested is set, debug or internal builds copy an existing file to
            // "BbmProblemReport.zip" at the external storage root, ignoring any copy failure, and
            // the activity then finishes through STEP_DONE.
            if (logFile == null) {
                Logger.info("No logfile generated.");
            } else if (generateRequested) {
                if (AppConfig.DEFAULT_CHANNEL == BuildChannel.DEBUG || Alaskaki.isInternalBuild()) {
                    if (logFile.exists()) {
                        final File reportFile = new File(Environment
                                .getExternalStorageDirectory(), "BbmProblemReport.zip");
                        try {
                            FileUtils.copyFile(logFile, reportFile);
                        } catch (final Exception e) {
                            // Swallow
                        }
                    }
                }
                showStep(Step.STEP_DONE);
            }
        }

        @Override
        protected final void onPreExecute() {
            this.platformInfo = Alaskaki.getServiceStatus();
        }

        private File buildReport(final String... params) {
            final int paramsCount = params.length;
            String problemDesciption = "";
            // With zero or several arguments the description stays empty; showStep passes none.
            if (paramsCount == 1) {
                problemDesciption = params[0];
            }

            JSONObject metadataObject = new JSONObject();
            String[] mccMnc;
            try {
                metadataObject.put("Problem_Description", problemDesciption);
                metadataObject.put("Platform_Status", Platform.connectionStatusToString(platformInfo.generation));
                metadataObject.put("Platform_Reason", platformInfo.revision);
                // The SIM value is split on ":": "310:260" gives MCC "310" and MNC "260"; "310:"
                // splits to one element, so MNC is "NA"; an empty string splits to one empty
                // element, so both are "NA".
                mccMnc = NetworkUtils.getSimMccMnc(getApplicationContext()).split(":");
                metadataObject.put("MCC", mccMnc.length > 0 && !TextUtils.isEmpty(mccMnc[0]) ? mccMnc[0] : "NA");
                metadataObject.put("MNC", mccMnc.length > 1 && !TextUtils.isEmpty(mccMnc[1]) ? mccMnc[1] : "NA");
                metadataObject.put("Device", deviceInfo);
            } catch (JSONException e) {
                Logger.logJson(e);
            }

            // The report is created with this activity as context, the description, the metadata
            // and a null last argument; its returned file, which may be null, goes to
            // onPostExecute.
            return ProblemReport.createProblemReport(ReportProblemActivity.this, problemDesciption, metadataObject, null);
        }
    }
}
