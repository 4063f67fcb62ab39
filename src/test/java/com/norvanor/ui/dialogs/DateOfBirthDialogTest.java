package com.norvanor.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date-of-birth dialog as the channel screens open it (main mode): the user submits a date and
 * the server's validation error reply shows in the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DateOfBirthDialogTest {
    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void anAgeVerificationFailureShowsTheMainAgeLimitMessage() throws Exception {
        Alaskaki app = CoreConnection.connect();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateOfBirthDialog dialog = new DateOfBirthDialog(activity, false);
        dialog.show();
        dialog.findViewById(R.id.dob_submit).performClick();

        // The core passes the server's reply to the data model's consumers.
        Alaskaki.getDataModel().inboxAdapter.onMessage(new ServiceLayerMessage("dateOfBirthValidationError",
                new JSONObject().put("error", "AgeVerificationFailure")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.main_date_of_birth_fail_age_limit),
                ((TextView) dialog.findViewById(R.id.dob_message)).getText().toString());
    }
}
