/*
 * Collects a date of birth in a non-cancelable dialog, sends it as a profile change, and waits for
 * the outcome. statusPoller is started in onCreate and stopped in dismiss. It closes the dialog
 * once verification is COMPLETE, and when the channels service reports enabled it calls listener
 * or else dismisses. Submitting swaps the form for a progress view and registers a
 * DateOfBirthErrorCallback, which reads and writes this dialog's package-visible views and flags
 * to show failure text. channelMode hides the cancel button and makes cancel or error presses
 * return to the form instead of closing.
 */
package com.norvanor.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.ui.animation.ResponseListener;
import com.norvanor.util.ChannelUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateOfBirthDialog extends Dialog{

    private final BadgeCounts settings = Alaskaki.getAppModel();

    public interface OnVerificationCompleteListener {
        void onComplete();
    }

    /**
     * Verification states paired with string labels; fromLabel maps a label back to its constant.
     */
    public enum VerificationStatus{
        INITIALIZING("Initializing"),
        PENDING("Pending"),
        COMPLETE("Complete"),
        NOTREQUIRED("NotRequired");

        private final String label;

        private VerificationStatus(String label){
            this.label = label;
        }

        /**
         * Matches case-insensitively, so "pending" and "PENDING" both give PENDING. An unknown
         * label returns null without a warning; only a null label logs one.
         */
        public static VerificationStatus fromLabel(final String label){
            if(label == null){
                Logger.warn("DateOfBirthDialog: Unexpected null value received");
            } else {
                for (VerificationStatus verificationStatus : VerificationStatus.values()) {
                    if (label.equalsIgnoreCase(verificationStatus.label)) {
                        return verificationStatus;
                    }
                }
            }
            return null;
        }
    }

    private final BbmdsModel dataService = Alaskaki.getDataModel();
    private final Activity activity;
    /**
     * When true in channel mode, a cancel or error press dismisses the dialog and finishes the
     * activity; DateOfBirthErrorCallback also relabels the error button to close.
     */
    boolean exitOnUnderage = false;
    boolean channelMode = false;

    ProgressBar progressBar;
    TextView verifyMessage;
    TextView messageView;
    TextView legalMessage;
    DatePicker datePicker;
    TextView submitButton;
    private TextView cancelButton;
    TextView errorButton;
    private ScrollView scrollView;

    View buttonsLayout;
    private View buttonDivider;

    public OnVerificationCompleteListener listener;

    /**
     * Reads dateOfBirthState and channelsState, and both checks run on each evaluation, so a
     * COMPLETE state can dismiss the dialog and still reach the channels check. The casts require
     * those observables to hold VerificationStatus and ChannelUtil.ServiceStatus values, or they
     * throw ClassCastException.
     */
    private final ObservableMonitor statusPoller = new ObservableMonitor((byte) 0)
    {
        @Override
        protected void evaluate() throws ObservableException
        {
            final VerificationStatus dobStatus = (VerificationStatus) dataService.dateOfBirthState.get();
            if (dobStatus == VerificationStatus.COMPLETE)
            {
                // User already verified, close the dialog.
                DateOfBirthDialog.this.dismiss();
            }

            if((ChannelUtil.ServiceStatus) dataService.channelsState.get() == ChannelUtil.ServiceStatus.STATUS_ENABLED)
            {
                // With a listener set, closing the dialog is left to it; without one, the dialog
                // dismisses itself.
                if(listener != null)
                {
                    listener.onComplete();
                }
                else
                {
                    DateOfBirthDialog.this.dismiss();
                }
            }
        }
    };

    private TimeZone timeZone;

    public DateOfBirthDialog(final Activity activity, boolean channelMode){
        super(activity, android.R.style.Theme_Holo_Light_Dialog);
        this.activity = activity;
        this.channelMode = channelMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Polling starts here and stops only in the overridden dismiss().
        statusPoller.start();
        setTitle(R.string.date_of_birth);
        setContentView(R.layout.dialog_dateofbirth);
        setCancelable(false);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        scrollView = (ScrollView) findViewById(R.id.dob_view);
        verifyMessage = (TextView) findViewById(R.id.dob_verify_message);
        messageView = (TextView) findViewById(R.id.dob_message);
        legalMessage = (TextView) findViewById(R.id.dob_legal_message);
        submitButton = (TextView) findViewById(R.id.dob_submit);
        cancelButton = (TextView) findViewById(R.id.dob_cancel);
        errorButton = (TextView) findViewById(R.id.dob_error_button);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        buttonsLayout = findViewById(R.id.dob_buttons);
        buttonDivider = findViewById(R.id.dob_button_divider);

        // In channel mode the user cannot cancel, so the error button is the only exit apart from
        // Submit.
        if(channelMode)
        {
            cancelButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }

        timeZone = TimeZone.getTimeZone("Etc/UTC");
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // The picker opens on today's date in the device's default time zone.
        datePicker.init(year, month, day, null);

        // The minimum date is computed in UTC.
        cal.setTimeZone(timeZone);
        // The selectable range runs from 1 February 1900 at midnight UTC up to the current moment,
        // so future dates cannot be picked.
        cal.set(1900, Calendar.FEBRUARY, 1, 0, 0, 0);
        long minDate = cal.getTime().getTime();
        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(new Date().getTime());

        legalMessage.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton.setClickable(true);
        submitButton.setOnClickListener(clickListener);

        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(clickListener);

        errorButton.setClickable(true);
        errorButton.setOnClickListener(clickListener);

        // Starts with the form showing and Submit clickable.
        setFormVisible(false);

        // Posted so the scroll runs after layout, when the content height is known, leaving the
        // bottom of the form in view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    /**
     * Stops statusPoller before closing, so it no longer evaluates once the dialog is gone.
     */
    @Override
    public void dismiss() {
        statusPoller.stop();
        super.dismiss();
    }

    /**
     * Submit moves to the waiting state; the cancel and error buttons share the else branch.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view == submitButton) {
                setFormVisible(true);
                setSubmitEnabled(false);

                // User picked the date of birth, parse it to UTC to send to server
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // The picked day is fixed at 00:00:00 UTC whatever the device's zone. For example,
                // 15 March 2000 becomes 953078400 seconds, because the integer division drops the
                // leftover milliseconds.
                Calendar cal = Calendar.getInstance(timeZone);
                cal.set(year, month, day, 0, 0, 0);
                final Date date = cal.getTime();

                // Server errors of type dateOfBirthValidationError are routed to a callback that
                // updates this dialog, while success is picked up by statusPoller.
                ResponseListener callback = new DateOfBirthErrorCallback(DateOfBirthDialog.this);
                Alaskaki.getDataModel().inboxAdapter.registerTypeListener("dateOfBirthValidationError", callback, DateOfBirthDialog.this);

                long dobTime = date.getTime() / 1000;
                Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ProfileChange().dateOfBirth(dobTime));
            } else {
                if (channelMode) {
                    // After the activity is finished, control still falls through to
                    // setFormVisible(false).
                    if (exitOnUnderage) {
                        dismiss();
                        Logger.info("DateOfBirthDialog: App will shut down for underage user.");
                        activity.finish();
                    }
                    // Otherwise the form is restored so the user can pick a date again.
                    setFormVisible(false);
                } else {
                    dismiss();
                }
            }
        }
    };

    /**
     * Toggles clickability and text color rather than the enabled state; a black label means
     * clickable.
     */
    final void setSubmitEnabled(boolean enabled)
    {
        if(enabled)
        {
            submitButton.setClickable(true);
            submitButton.setTextColor(activity.getResources().getColor(R.color.black));
        }
        else
        {
            submitButton.setClickable(false);
            submitButton.setTextColor(activity.getResources().getColor(R.color.channel_date_of_birth_disabled));
        }
    }

    /**
     * true means submitted: it hides the picker and messages and shows the progress view, while
     * false restores the form. Both branches hide the error button, and only the false branch
     * shows Submit again after the error callback has hidden it.
     */
    private void setFormVisible(boolean isSubmitted)
    {
        if(isSubmitted)
        {
            messageView.setVisibility(View.GONE);
            legalMessage.setVisibility(View.GONE);
            datePicker.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            verifyMessage.setVisibility(View.VISIBLE);
            setSubmitEnabled(false);
        }
        else
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.enter_date_of_birth);
            legalMessage.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            verifyMessage.setVisibility(View.GONE);
            setSubmitEnabled(true);
        }
        errorButton.setVisibility(View.GONE);
    }
}
