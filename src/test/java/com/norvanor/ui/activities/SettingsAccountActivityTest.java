/*
 * Checks that the now-playing switch on the account settings screen starts off and that one click
 * turns on the data model's now-playing flag. The flag changes only after the request has gone to
 * the core, so the test waits on the model before it asserts. The switch must also be checked
 * afterwards.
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

/** The account settings write "show what I am listening to" as a core global setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void nowPlayingToggleSetsTheCoresGlobalSetting() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // The intent SettingsCategoriesActivity builds for its account row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsAccountActivity.class);
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class, intent).setup().get();
        // SettingCompoundButton wraps the real switch; clicks and the checked state go through its
        // compoundButton field, not through the wrapper.
        CompoundButton nowPlaying = ((SettingCompoundButton) activity.findViewById(R.id.view_swilt)).compoundButton;
        assertFalse(nowPlaying.isChecked());

        nowPlaying.performClick();
        // await holds the test until the core's answer reaches the model. An assertion made
        // straight after the click could still see the old value.
        CoreConnection.await(() -> model.isNowPlayingMessageEnabled());
        assertTrue(model.isNowPlayingMessageEnabled());
        assertTrue(nowPlaying.isChecked());
    }
}
