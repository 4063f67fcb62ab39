/*
 * Lets the user pick a problem category, describe the problem and optionally attach an image, then
 * sends these with device and connection details as an e-mail through a chooser. The toolbar's
 * done button starts a SendReportTask. Its onPreExecute snapshots the service status and shows a
 * progress dialog, doInBackground builds a JSON detail object and asks ProblemReport for a log
 * file, and onPostExecute writes the message, attaches the log and image and opens the chooser
 * with request code 3. pendingSend holds the running task, so back, a new send or view destruction
 * can cancel it. The attached image is kept in screenshotUri, which activity results set and a tap
 * on the image clears.
 */
package com.norvanor.reports.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bbm.ap.Platform;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.nativeservice.ServiceLayer.ConnectionSnapshot;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.ProblemReport;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeReportFragment extends Fragment {
    /**
     * The views below are filled by ButterKnife.bind in onViewCreated and set to null in
     * onDestroyView, so they can be used only between those two calls.
     */
    @BindView(R.id.sp_report_problem_category)
    Spinner mReportProblemItems;
    @BindView(R.id.et_report_problem_text)
    EditText mReportProblemText;
    @BindView(R.id.report_problem_screenshot)
    ImageView mScreenshot;
    /**
     * Package-private so that ComposeReportFragmentMembersInjector can assign it during the inject
     * call in onViewCreated.
     */
    SafeValidator messageRepository;
    /**
     * Null means no image is attached. The send task reads it to decide whether to add a second
     * attachment.
     */
    private Uri screenshotUri;
    @BindView(R.id.button_toolbar)
    ButtonToolbar toolbar;
    /**
     * Holds the send task that is running, or absent. It is cleared by cancelPendingSend or after
     * onPostExecute launches the chooser.
     */
    private Optional<SendReportTask> pendingSend = Optional.absent();
    private ToolbarStyler toolbarHelper = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_compose_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        ButterKnife.bind(this, view);
        this.toolbar.setTitle(getResources().getString(R.string.settings_activity_report_a_problem));
        this.toolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_DONE);
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ComposeReportFragment.this.onBackClicked(view);
            }
        });
        this.toolbarHelper = new ToolbarStyler((AppCompatActivity) getActivity(), this.toolbar);
        this.toolbarHelper.applyButtonToolbarStyle(this.toolbar, true);
        this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ComposeReportFragment.this.onSendClicked(view);
            }
        });
        this.toolbar.setPositiveButtonLabel(getString(R.string.problem_report_send));
        this.toolbar.setPositiveButtonEnabled(true);
        ((TextView) this.toolbar.findViewById(R.id.toolbar_done_button)).setCompoundDrawables(null, null, null, null);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaliWatchedActivity) {
            BaliWatchedActivity baliWatchedActivity = (BaliWatchedActivity) activity;
            boolean back = false;
            // Mirrors the display option set above, so the activity is asked for a back control
            // wired to the same negative listener as the toolbar.
            if (this.toolbar.getDisplayOption() == ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_DONE) {
                back = true;
            }
            baliWatchedActivity.configureToolbar(this.toolbar, back, this.toolbar.getNegativeButtonOnClickListener());
        }
        if (activity != null) {
            // Categories come from a string array resource, and the selected string becomes the
            // task's first input.
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.item_report_category, android.R.id.text1, getResources().getStringArray(R.array.report_problem_items));
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.mReportProblemItems.setAdapter(arrayAdapter);
        }
        this.mScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ComposeReportFragment.this.onScreenshotClicked(view);
            }
        });
    }

    private void onBackClicked(View v) {
        // Any running send is cancelled and its dialog dismissed before leaving the screen.
        cancelPendingSend();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onSendClicked(View v) {
        // Cancelling first keeps at most one task running when send is tapped repeatedly.
        cancelPendingSend();
        // The byte argument only selects the delegating constructor.
        SendReportTask task = new SendReportTask(getActivity(), (byte) 0);
        this.pendingSend = Optional.of(task);
        // Order matters: index 0 is the category and index 1 the free text, which is how
        // doInBackground reads them.
        task.execute(new String[]{(String) this.mReportProblemItems.getSelectedItem(), this.mReportProblemText.getText().toString()});
    }

    // Picks a screenshot when none is attached, otherwise removes the attached one
    private void onScreenshotClicked(View v) {
        if (this.screenshotUri == null) {
            UiUtils.launchGalleryFragment(this);
            return;
        }
        // Clearing the field as well means a later send attaches no image.
        this.screenshotUri = null;
        this.mScreenshot.setImageBitmap(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        this.toolbar = null;
        this.mReportProblemItems = null;
        this.mReportProblemText = null;
        this.mScreenshot = null;
        // Cancelling here stops a running task from opening its chooser after the view is gone,
        // because a cancelled AsyncTask skips onPostExecute.
        cancelPendingSend();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current screenshot
        // untouched. A request 1 result is copied to a temp file, while a request 2 URI is used as
        // returned.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                this.screenshotUri = UiUtils.copyGalleryImageToTemp(data, null);
                displayScreenshot(this.screenshotUri);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            this.screenshotUri = UiUtils.getSingleSelectedFileUri(data);
            displayScreenshot(this.screenshotUri);
        }
        // Request 3 is the e-mail chooser; close the screen once it returns
        if (requestCode == 3 && getActivity() != null) {
            // This runs whatever the result code, so dismissing the chooser also closes the
            // screen.
            getActivity().finish();
        }
    }

    private void displayScreenshot(Uri uri) {
        // A null URI leaves the image that is currently shown as it is.
        if (uri != null) {
            Point point = new Point();
            // The view's current width and height are passed as the target size for loading the
            // bitmap.
            point.set(this.mScreenshot.getWidth(), this.mScreenshot.getHeight());
            try {
                this.mScreenshot.setImageBitmap(ImageUtil.loadBitmapFromUri(getActivity(), uri, point));
            } catch (IOException e) {
                // A failed load is only logged. screenshotUri keeps the URI, so the image is still
                // attached when the report is sent.
                Logger.error(e, "Unable to display requested screenshot " + uri, new Object[0]);
            }
        }
    }

    /**
     * A raw AsyncTask. Its params are the two input strings, and its result is the log File or
     * null. Each send creates a new instance, since an AsyncTask executes once.
     */
    private final class SendReportTask extends AsyncTask {
        private final Activity activity;
        /**
         * Category and text start as empty strings and keep that value when the matching input is
         * empty or null.
         */
        private String category;
        private final ProgressDialog progressDialog;
        private ConnectionSnapshot serviceStatus;
        private String text;

        @Override
        protected final Object doInBackground(Object[] params) {
            String[] inputs = (String[]) params;
            // TextUtils.isEmpty treats null as empty, so a spinner with no selection leaves the
            // category as "".
            if (!TextUtils.isEmpty(inputs[0])) {
                this.category = inputs[0];
            }
            if (!TextUtils.isEmpty(inputs[1])) {
                this.text = inputs[1];
            }
            JSONObject details = new JSONObject();
            try {
                details.put("Problem_Description", this.text);
                // generation is turned into a string through Platform.connectionStatusToString,
                // while revision is stored as its raw value.
                details.put("Platform_Status", Platform.connectionStatusToString(this.serviceStatus.generation));
                details.put("Platform_Reason", this.serviceStatus.revision);
                // The SIM string is split on ':'. For example, "310:260" gives MCC 310 and MNC
                // 260, "310" gives MNC NA, and an empty string gives NA for both.
                String[] split = NetworkUtils.getSimMccMnc(ComposeReportFragment.this.getContext().getApplicationContext()).split(":");
                String str = "NA";
                details.put("MCC", split.length <= 0 || TextUtils.isEmpty(split[0]) ? str : split[0]);
                if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                    str = split[1];
                }
                details.put("MNC", str);
                details.put("Device", String.format("Android-%s-%s-%s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE));
            } catch (JSONException e) {
                Logger.error(e);
            }
            // The screenshot URI goes to ProblemReport as well. A null return is treated in
            // onPostExecute as no log file generated.
            return ProblemReport.createProblemReport(this.activity, this.text, details, ComposeReportFragment.this.screenshotUri);
        }

        @Override
        protected final void onPostExecute(Object result) {
            String statusText;
            File file = (File) result;
            // The dialog is dismissed before either branch, so it also closes on failure.
            this.progressDialog.dismiss();
            if (file == null) {
                Logger.error("No logfile generated.", new Object[0]);
                UiUtils.showToast((Context) ComposeReportFragment.this.getActivity(), ComposeReportFragment.this.getString(R.string.report_problem_activity_error_occurred_while_sending));
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("multipart/mixed");
            // The timestamp is the third subject argument, after the category and the app version
            // name.
            CharSequence format = DateFormat.format("yyyy-MMM-dd kk:mm:ss", new Date());
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@helpdesk.example"});
            intent.putExtra("android.intent.extra.SUBJECT", ComposeReportFragment.this.getString(R.string.report_problem_activity_email_subject_format, this.category, Alaskaki.getInstance().getVersionName(), format));
            // An all-zero PIN stands for "no PIN available"
            String pin = TextUtils.isEmpty(Alaskaki.getDataModel().getLocalPin()) ? "00000000" : Alaskaki.getDataModel().getLocalPin();
            // There are three cases. With the placeholder PIN, the body carries the platform
            // status and reason. With a real PIN and a connection status of -1, the PIN and the
            // reason are added. Otherwise only the PIN is added. Each text ends in a newline
            // because the template puts it directly before the Model line.
            if (pin.equals("00000000")) {
                statusText = String.format("Platform status: %s\nPlatform reason: %s\n", Platform.connectionStatusToString(this.serviceStatus.generation), Integer.valueOf(this.serviceStatus.revision));
            } else if (Platform.getConnectionStatus().status == -1) {
                statusText = String.format("PIN: %s\nPlatform reason: %s\n", pin, Integer.valueOf(this.serviceStatus.revision));
            } else {
                statusText = String.format("PIN: %s\n", pin);
            }
            // This is the fallback shown when the activity is gone or its package info cannot be
            // read.
            String versionName = "??";
            Activity activity = ComposeReportFragment.this.getActivity();
            if (activity != null) {
                try {
                    versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(e);
                }
            }
            // The arguments fill the template in order: version, git hash, bbid, the status text,
            // manufacturer-model-release, country code and the description. The other questions
            // are left for the user to answer.
            intent.putExtra("android.intent.extra.TEXT", String.format("BBM version: %s %s\nBBID: %s\n%sModel: %s-%s-%s\nCountry: %s\n\nWhat happened?\n-%s\n\nWhat did you expect to happen?\n-\n\nHow often do you observe this?\n-\n\nSteps needed to get to this situation:\n1. \n2. \n", versionName, ProblemReport.getGitHash(activity), Alaskaki.getConnectionState().bbid, statusText, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Alaskaki.getDataModel().presenceModel.getCountryCode(true), this.text));
            attachFiles(intent, file);
            // Request code 3 makes onActivityResult finish the activity once the chooser returns.
            // The recipient extra is repeated on the chooser intent.
            ComposeReportFragment.this.startActivityForResult(Intent.createChooser(intent, ComposeReportFragment.this.getString(R.string.report_problem_activity_choose_email_client)).putExtra("android.intent.extra.EMAIL", new String[]{"support@helpdesk.example"}), 3);
            // Cleared once the chooser is launched, so a later cancelPendingSend finds nothing to
            // cancel.
            ComposeReportFragment.this.pendingSend = Optional.absent();
        }

        @Override
        protected final void onPreExecute() {
            // The status is captured once on the UI thread, so the background JSON and the final
            // message report the same snapshot.
            this.serviceStatus = Alaskaki.getServiceStatus();
            this.progressDialog.show();
        }

        private SendReportTask(Activity activity) {
            this.category = "";
            this.text = "";
            this.activity = activity;
            // The dialog is built with the given activity, so the task needs a live activity when
            // it is constructed.
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setTitle(R.string.report_problem_processing_logs);
        }

        SendReportTask(Activity activity, byte b) {
            this(activity);
        }

        private void attachFiles(Intent intent, File logsFile) {
            ArrayList attachments = new ArrayList();
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            attachments.add(FileProvider.getUriForFile(ComposeReportFragment.this.getActivity(), "com.norvanor.fileprovider", logsFile));
            if (ComposeReportFragment.this.screenshotUri != null) {
                attachments.add(ComposeReportFragment.this.screenshotUri);
            }
            // setFlags replaces any earlier flags with only the read grant for the attached URIs.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
            Activity activity = ComposeReportFragment.this.getActivity();
            if (activity != null) {
                // Let every app that can handle the intent read the attachments
                for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    // Each package that can handle the intent gets read access to every
                    // attachment, so the app picked in the chooser can open both the log and the
                    // image.
                    String packageName = resolveInfo.activityInfo.packageName;
                    Iterator it = attachments.iterator();
                    while (it.hasNext()) {
                        activity.grantUriPermission(packageName, (Uri) it.next(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
        }
    }

    /**
     * Cancels with interruption allowed and dismisses the dialog directly, because a cancelled
     * task skips onPostExecute. It does nothing when no task is pending.
     */
    private void cancelPendingSend() {
        if (this.pendingSend.isPresent()) {
            this.pendingSend.get().cancel(true);
            this.pendingSend.get().progressDialog.dismiss();
            this.pendingSend = Optional.absent();
        }
    }
}
