package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The custom PIN screen, opened as the profile's PIN view opens it, lets no PIN be confirmed for a user who has not paid for one. */
@RunWith(RobolectricTestRunner.class)
public class CustomPinSubscriptionActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void unpaidUserCannotConfirmAPin() throws Exception {
        CoreConnection.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPinSubscriptionActivity.class);
        CustomPinSubscriptionActivity activity = Robolectric.buildActivity(CustomPinSubscriptionActivity.class, intent).setup().get();
        String notEntitled = activity.getString(R.string.subscriptions_not_entitled);
        // The core holds no custom PIN entitlement for the account.
        CoreConnection.await(() -> notEntitled.equals(latestToast()));

        ((EditText) activity.findViewById(R.id.custom_pin_edit_text)).setText("TRAILS7");

        assertEquals(notEntitled, latestToast());
        assertFalse(activity.findViewById(R.id.header_action_bar_positive_button).isEnabled());
    }

    /** The app's toasts carry their text in their own view. */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.view_custom_toast_label)).getText().toString();
    }
}
