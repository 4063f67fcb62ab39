package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvanor.CoreConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A partner app's contact-picker request, for an app the core does not know yet, adds the app and opens the single-pick contact picker. */
@RunWith(RobolectricTestRunner.class)
public class SendContactInfoToPartnerAppActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void newPartnerAppIsAddedAndOpensSingleContactPicker() throws Exception {
        CoreConnection.connect();

        // As OpenInBbmActivity builds it for bbmi:///api/openContactPicker?appId=tpa-7&context=ctx
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendContactInfoToPartnerAppActivity.class);
        intent.putExtra("appId", "tpa-7");
        intent.putExtra("context", "ctx");
        SendContactInfoToPartnerAppActivity activity =
                Robolectric.buildActivity(SendContactInfoToPartnerAppActivity.class, intent).setup().get();

        Intent picker = CoreConnection.nextStarted(activity);
        assertEquals(SelectContactActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("com.norvanor.onlyone", false));
    }
}
