/*
 * Checks two things on the notifications settings screen. The sticky notification switch starts
 * checked, and one click stores false under sticky_notification in the default shared preferences.
 * Clicking the priority sounds row starts NotificationSettingsActivity with its high priority
 * extra set.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class SettingsNotificationsActivityTest {
    @Test
    public void stickyNotificationToggleReadsAndStoresItsSettingAndSoundsRowOpensTheSoundSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsNotificationsActivity.class);
        SettingsNotificationsActivity activity = Robolectric.buildActivity(SettingsNotificationsActivity.class, intent).setup().get();
        CompoundButton sticky = ((SettingCompoundButton) activity.findViewById(R.id.view_sticky_notification)).compoundButton;
        // Nothing is stored yet in this test, so the switch shows the on state, which matches the
        // true default read back below.
        assertTrue(sticky.isChecked());

        sticky.performClick();
        // The default passed here is true, so the assertion passes only if false was actually
        // written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sticky_notification", true));

        activity.findViewById(R.id.priority_notification_sounds).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), started.getComponent().getClassName());
        // The extra reads false when absent, so this shows the row put true into it.
        assertTrue(started.getBooleanExtra("com.norvanor.ui.activities.EXTRA_HIGH_PRIORITY_SETTINGS", false));
    }
}
