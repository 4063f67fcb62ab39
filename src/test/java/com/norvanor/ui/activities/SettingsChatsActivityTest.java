/*
 * Checks the chats settings switch tied to the keyboard_always_show_on_enter_conversation
 * preference. It starts unchecked on a fresh preference store, and one click writes true under
 * that key in the default shared preferences. No core connection is needed.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.norvanor.R;
import com.norvanor.ui.views.SettingCompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsChatsActivityTest {
    @Test
    public void keyboardOnEnterToggleReadsAndStoresItsPreference() {
        // The intent SettingsCategoriesActivity builds for its chats row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsChatsActivity.class);
        SettingsChatsActivity activity = Robolectric.buildActivity(SettingsChatsActivity.class, intent).setup().get();
        CompoundButton keyboard = ((SettingCompoundButton) activity.findViewById(R.id.view_hide_keyboard_on_enter_converstation)).compoundButton;
        // No value is stored yet in this test, so the unset key reads as unchecked.
        assertFalse(keyboard.isChecked());

        keyboard.performClick();
        // With false as the default, this assertion fails both when the key is missing and when
        // false is stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("keyboard_always_show_on_enter_conversation", false));
    }
}
