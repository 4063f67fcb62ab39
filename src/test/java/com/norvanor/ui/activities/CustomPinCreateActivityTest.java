package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.norvanor.CoreConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The custom PIN screen, opened from the Me tab's PIN row, first sends a user without a phone number to verify one. */
@RunWith(RobolectricTestRunner.class)
public class CustomPinCreateActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void withoutAPhoneNumberItAsksForOneFirst() {
        CoreConnection.connect();
        // Granted at setup on a device; the app's screens ask for it first otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The intent MeTabPinViewHolder builds for a user without a custom PIN.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPinCreateActivity.class);
        CustomPinCreateActivity activity = Robolectric.buildActivity(CustomPinCreateActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomPinPhoneNumberActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1000, asked.requestCode);
    }
}
