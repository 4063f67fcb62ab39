/*
 * Registers a fake SMS app that handles SEND with the sms scheme and makes it the default SMS
 * package. It then checks that buildSmsIntent addresses the invite body to that app and to the
 * first number in the list that it accepts.
 */
package com.norvanor.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvanor.R;
import com.norvanor.phone.PhoneNumberInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

/** Inviting by SMS: the invite text goes to the default SMS app, addressed to the first allowed number. */
@RunWith(RobolectricTestRunner.class)
public class InviteBySmsTest {

    @Test
    public void smsInviteIsAddressedToTheFirstAllowedNumberInTheDefaultSmsApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName sms = new ComponentName("org.example.sms", "org.example.sms.Compose");
        // The package manager only knows the component once it is added, and the filter lets it
        // match SEND intents whose data has the sms scheme.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("sms");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, filter);
        // The package assertion below checks the built intent against this default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.example.sms");

        String body = app.getString(R.string.invite_activity_sms_body, "2A4B6C8D");
        // Category 2 is an excluded number; the invite goes to the next one.
        Intent intent = InviteHelper.buildSmsIntent(app, Arrays.asList(
                new PhoneNumberInfo(2, "5550100", ""), new PhoneNumberInfo(1, "5550199", "")), body);

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The address travels in the data uri as sms: followed by the number, and the body travels
        // in EXTRA_TEXT.
        assertEquals("sms:5550199", intent.getDataString());
        assertEquals("org.example.sms", intent.getPackage());
        assertEquals(body, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
