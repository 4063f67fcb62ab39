/*
 * Exercises the barcode path from InvitesActivity: pressing the scan button must start
 * CaptureBarcodeActivity for a result, carrying the user's own uri. One test builds that capture
 * screen from the recorded intent and waits for its QR image and PIN label. The other answers the
 * scan request with a scanned code and waits for a contact to appear in the data model. Each test
 * connects through CoreConnection first, and teardown closes it.
 */
package com.norvanor.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Contact;
import com.norvanor.ui.activities.CaptureBarcodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Inviting by barcode from the invites screen: the scan screen shows the user's own code, and a scanned code invites its PIN. */
@RunWith(RobolectricTestRunner.class)
public class InviteByBarcodeTest {

    /**
     * Each test opens its own connection, so it is closed after every test and the next one
     * connects again.
     */
    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Shared by both tests: clicks the scan button, checks that the next activity started for a
     * result is the capture screen, and returns it so its request can be answered later.
     */
    private static ShadowActivity.IntentForResult pressScan(InvitesActivity invites) {
        invites.findViewById(R.id.barcode_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(invites).getNextStartedActivityForResult();
        assertNotNull(scan);
        assertEquals(CaptureBarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    @Test
    public void scanScreenShowsTheUsersOwnPinAndCode() {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        InvitesActivity invites = Robolectric.buildActivity(InvitesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitesActivity.class)).setup().get();
        ShadowActivity.IntentForResult scan = pressScan(invites);
        // The scan screen learns whose code to draw from the user_uri extra, which must equal the
        // model's local uri.
        assertEquals(model.getLocalUri(), scan.intent.getStringExtra("user_uri"));

        CaptureBarcodeActivity capture = Robolectric.buildActivity(CaptureBarcodeActivity.class, scan.intent).setup().get();
        ImageView qr = capture.findViewById(R.id.barcode_qr);
        // The QR image is set asynchronously, so the test waits until the view holds a bitmap
        // drawable before reading the PIN label.
        CoreConnection.await(() -> qr.getDrawable() instanceof BitmapDrawable);
        TextView pin = capture.findViewById(R.id.barcode_pin_right);
        // The label is expected to show the first PIN in upper case, put through the same string
        // resource the screen uses.
        String ownPin = model.getSelfUser().pins.get(0).toUpperCase();
        assertEquals(capture.getString(R.string.profile_pin_barcode_label, ownPin), pin.getText().toString());
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void scannedContactCodeSendsAnInviteToItsPin() {
        CoreConnection.connect();
        ObservableList<Contact> contacts = Alaskaki.getDataModel().observeContact();
        InvitesActivity invites = Robolectric.buildActivity(InvitesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitesActivity.class)).setup().get();
        ShadowActivity.IntentForResult scan = pressScan(invites);

        // A contact's barcode as the scan screen draws it: "bbm:" + PIN + four random pairs + PIN.
        shadowOf(invites).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "bbm:2A4B6C8D1A2B3C4D2A4B6C8D"));
        // The contact list is taken before the scan result is delivered and is expected to grow to
        // exactly one once the invite has gone through the core.
        CoreConnection.await(() -> contacts.size() == 1);

        Contact invited = contacts.get(0);
        assertEquals("2A4B6C8D", invited.pin);
    }
}
