package com.norvanor.reports.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bbm.ap.ShadowBbmCoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Compose a problem report: the screen offers the report categories; a sent report reaches the mail app encrypted and leaves no encrypted copy behind, and one that cannot be encrypted is said so. */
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

    /** Writes the description and presses send; returns what the screen started for a result (none: null). */
    private static Intent send(ComposeReportActivity activity, String text) {
        ShadowActivity shadow = shadowOf(activity);
        // The screen's own start asks for the phone state permission (BaliWatchedActivity); that request is not the one looked at.
        while (shadow.getNextStartedActivityForResult() != null) {
        }
        ((EditText) activity.findViewById(R.id.et_report_problem_text)).setText(text);
        activity.findViewById(R.id.toolbar_done_button).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CoreConnection.await(() -> ShadowToast.getLatestToast() != null
                || (started[0] = shadow.getNextStartedActivityForResult()) != null);
        return started[0] == null ? null : started[0].intent;
    }

    /**
     * Sending zips the logs and the description, has the core encrypt the zip with the user's pin
     * (ShadowBbmCoreService.prv_encryptFile in place of the native code) and hands the report, a zip
     * of the encrypted file, to an e-mail app through the app's FileProvider: the attachment holds
     * the description only in encrypted form.
     */
    @Test
    public void aSentReportReachesTheMailAppEncryptedWithThePin() throws Exception {
        CoreConnection.connect();
        ComposeReportActivity activity = open();
        Intent chooser = send(activity, "The chat list stays empty");

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.norvanor.fileprovider", attached.get(0).getAuthority());

        ZipInputStream report = new ZipInputStream(activity.getContentResolver().openInputStream(attached.get(0)));
        ZipEntry entry = report.getNextEntry();
        assertTrue(entry.getName().endsWith("bbm.android.logs.zip.aes"));
        byte[] encrypted = readAll(report);
        assertNull(report.getNextEntry());
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("The chat list stays empty"));

        String pin = TextUtils.isEmpty(Alaskaki.getDataModel().getLocalPin()) ? "00000000" : Alaskaki.getDataModel().getLocalPin();
        Cipher cipher = Cipher.getInstance(ShadowBbmCoreService.CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, ShadowBbmCoreService.keyOf(pin), new IvParameterSpec(encrypted, 0, 16));
        ZipInputStream logs = new ZipInputStream(new ByteArrayInputStream(cipher.doFinal(encrypted, 16, encrypted.length - 16)));
        Map<String, String> files = new HashMap<>();
        for (ZipEntry e; (e = logs.getNextEntry()) != null; ) {
            files.put(e.getName(), new String(readAll(logs), StandardCharsets.UTF_8));
        }
        assertEquals("The chat list stays empty", files.get("problemReportDescription.txt"));
        assertTrue(files.get("event_properties.json").contains("The chat list stays empty"));
    }

    /** The encrypted copy goes into the sent zip only: none stays behind in the app's files. */
    @Test
    public void aSentReportLeavesNoEncryptedCopyBehind() {
        CoreConnection.connect();
        ComposeReportActivity activity = open();
        assertEquals(Intent.ACTION_CHOOSER, send(activity, "The chat list stays empty").getAction());
        for (String name : activity.getFilesDir().list()) {
            assertFalse(name, name.endsWith(".aes"));
        }
    }

    /**
     * When the encrypted file cannot be written (its name is taken by a folder, for every second the
     * report may be named after), the encryption fails and the screen takes its error branch: it says
     * the report could not be sent and opens no e-mail app.
     */
    @Test
    public void aReportThatCannotBeEncryptedIsNotSent() {
        CoreConnection.connect();
        ComposeReportActivity activity = open();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ssZ", Locale.US);
        long now = System.currentTimeMillis();
        for (int s = 0; s < 30; s++) {
            new File(activity.getFilesDir(), formatter.format(new Date(now + s * 1000L)) + "bbm.android.logs.zip.aes").mkdirs();
        }

        assertNull(send(activity, "The chat list stays empty"));
        // The app's toast shows its text in its own view.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.view_custom_toast_label);
        assertEquals(activity.getString(R.string.report_problem_activity_error_occurred_while_sending), shown.getText().toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
