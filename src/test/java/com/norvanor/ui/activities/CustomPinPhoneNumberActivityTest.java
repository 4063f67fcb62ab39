package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom PIN phone number step, opened as the PIN create screen opens it, tells why the number is asked and preselects the device's country. */
@RunWith(RobolectricTestRunner.class)
public class CustomPinPhoneNumberActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheCustomPinTextAndTheDevicesCountry() {
        CoreConnection.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPinPhoneNumberActivity.class);
        CustomPinPhoneNumberActivity activity = Robolectric.buildActivity(CustomPinPhoneNumberActivity.class, intent).setup().get();
        TextView callingCode = (TextView) activity.findViewById(R.id.selectedCallingCode);
        // The test device has no SIM, so the locale's country (US) is preselected.
        CoreConnection.await(() -> callingCode.getText().length() > 0);

        assertEquals(activity.getString(R.string.cpin_phone_number_verification_description),
                ((TextView) activity.findViewById(R.id.description_text)).getText().toString());
        assertEquals("+1", callingCode.getText().toString());
        assertEquals(activity.getString(R.string.phone_number_title), String.valueOf(activity.getSupportActionBar().getTitle()));
    }
}
