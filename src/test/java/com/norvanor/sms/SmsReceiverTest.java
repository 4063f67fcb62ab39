package com.norvanor.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.BroadcastReceiver;

import com.garrobex.ids.EditActivity;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.activities.SettingsAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Opening the BBID entry of the account settings listens for SMS; an incoming verification SMS that
 * mentions BBM hands its first four digits on to the BBID edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void incomingSmsHandsItsPinToTheSignInScreen() {
        Application app = CoreConnection.connect();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        SettingsAccountActivity settings = Robolectric.buildActivity(SettingsAccountActivity.class,
                new Intent(app, SettingsAccountActivity.class)).setup().get();
        settings.findViewById(R.id.setting_bbid).performClick();
        assertTrue(SmsReceiver.isListening());
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the BBID screen the click opened
        }

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("Your BBM code is 4821")});
        // Android hands an activity's receiver the activity itself as context (Robolectric would
        // hand it the activity's base context), so the broadcast is delivered as Android does.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(sms);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(settings, sms);

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4821", started.getStringExtra("pin"));

        // a message that does not mention BBM hands nothing on
        Intent other = new Intent("android.provider.Telephony.SMS_RECEIVED");
        other.putExtra("pdus", new Object[]{deliverPdu("Your bank code is 7710")});
        receivers.get(0).onReceive(settings, other);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** A GSM SMS-DELIVER PDU (no service centre, 7-bit text) as a phone's radio hands it over. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        out.write(0x0B); // sender: 11 digits, international
        out.write(0x91);
        byte[] sender = {0x14, 0x15, 0x55, 0x52, 0x63, (byte) 0xF8};
        out.write(sender, 0, sender.length);
        out.write(0x00); // protocol
        out.write(0x00); // 7-bit default alphabet
        byte[] time = {0x62, 0x21, 0x51, 0x02, 0x31, 0x00, 0x00};
        out.write(time, 0, time.length);
        out.write(text.length());
        int bits = 0;
        int acc = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
