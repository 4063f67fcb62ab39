package com.norvanor.reports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Compose a problem report: the screen offers the report categories, and a report that cannot be sent is said so. */
@RunWith(RobolectricTestRunner.class)
public class ComposeReportTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** Opened the way ReportProblemActivity opens it. */
    private static ComposeReportActivity open() {
        return Robolectric.buildActivity(ComposeReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComposeReportActivity.class)).setup().get();
    }

    @Test
    public void theComposeScreenOffersTheReportCategories() {
        ComposeReportActivity activity = open();
        Spinner categories = activity.findViewById(R.id.sp_report_problem_category);
        String[] expected = activity.getResources().getStringArray(R.array.report_problem_items);
        assertEquals(expected.length, categories.getAdapter().getCount());
        assertEquals(expected[0], categories.getSelectedItem());
    }

    /**
     * Sending builds the log zip and has the core encrypt it with the user's pin; the core stand-in
     * cannot encrypt (BbmCoreService.prv_encryptFile is native; ShadowBbmCoreService answers false), so the
     * screen takes its error branch: it says the report could not be sent and opens no e-mail app.
     */
    @Test
    public void aReportTheCoreCannotEncryptIsNotSent() {
        CoreConnection.connect();
        ComposeReportActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // The screen's own start asks for the phone state permission (BaliWatchedActivity); that request is not the one looked at.
        while (shadow.getNextStartedActivityForResult() != null) {
        }
        ((EditText) activity.findViewById(R.id.et_report_problem_text)).setText("The chat list stays empty");
        activity.findViewById(R.id.toolbar_done_button).performClick();

        CoreConnection.await(() -> ShadowToast.getLatestToast() != null);
        // The app's toast shows its text in its own view.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.view_custom_toast_label);
        assertEquals(activity.getString(R.string.report_problem_activity_error_occurred_while_sending), shown.getText().toString());
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
