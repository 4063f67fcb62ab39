/*
 * Checks the general settings switch for what others are listening to. It starts unchecked, and a
 * click makes the data model report that music updates are received, with the switch checked
 * afterwards. The core connection is opened in the test and closed in tearDown, and the wait on
 * the model covers the round trip through the core.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.ui.views.SettingCompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The general settings write "what others are listening to" as a core global setting and show it back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listeningToggleSetsTheCoresGlobalSetting() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // The intent SettingsCategoriesActivity builds for its general row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsGeneralActivity.class);
        SettingsGeneralActivity activity = Robolectric.buildActivity(SettingsGeneralActivity.class, intent).setup().get();
        // The checked state lives on the wrapped compoundButton, which is the view clicked and
        // inspected below.
        CompoundButton listening = ((SettingCompoundButton) activity.findViewById(R.id.view_show_what_others_are_listening_to)).compoundButton;
        assertFalse(listening.isChecked());

        listening.performClick();
        // The model's flag changes only once the core has answered, so the test waits for it
        // before asserting.
        CoreConnection.await(() -> model.isReceiveMusicUpdates());
        assertTrue(model.isReceiveMusicUpdates());
        assertTrue(listening.isChecked());
    }
}
