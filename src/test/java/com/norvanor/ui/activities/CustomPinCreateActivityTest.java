package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The custom PIN screen, opened from the Me tab's PIN row, shows its form once the account's ids are in,
 * and refuses a code shaped like a regular PIN (eight hex digits).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPinCreateActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheFormAndRefusesARegularPinAsCustomPin() {
        CoreConnection.connect();
        // Granted at setup on a device; the app's screens ask for it first otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The intent MeTabPinViewHolder builds for a user without a custom PIN.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPinCreateActivity.class);
        CustomPinCreateActivity activity = Robolectric.buildActivity(CustomPinCreateActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.progress_bar);
        CoreConnection.await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());

        ((TextView) activity.findViewById(R.id.custom_pin_edit_text)).setText("00AB12CD");
        shadowOf(activity).clickMenuItem(R.id.custom_pin_done);
        TextView error = (TextView) activity.findViewById(R.id.error_textview);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.set_vanitypin_result_invalid), error.getText().toString());
    }
}
