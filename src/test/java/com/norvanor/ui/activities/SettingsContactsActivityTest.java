/*
 * Checks the device contacts sync switch. With WRITE_CONTACTS granted, the switch mirrors the
 * setting ContactsSyncHelper reports, and one click flips that setting. The test compares against
 * the value the helper reports first, so it holds whether sync starts on or off.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.norvanor.R;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.contacts.ContactsSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsContactsActivityTest {
    @Test
    public void deviceSyncToggleStoresTheSettingOnceContactsMayBeWritten() {
        // The grant comes before the screen is built, so the switch is used while contacts may
        // already be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_CONTACTS");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsContactsActivity.class);
        SettingsContactsActivity activity = Robolectric.buildActivity(SettingsContactsActivity.class, intent).setup().get();
        CompoundButton sync = ((SettingCompoundButton) activity.findViewById(R.id.view_allow_device_contacts_sync)).compoundButton;
        boolean before = ContactsSyncHelper.isDeviceContactsSyncEnabled(activity);
        assertEquals(before, sync.isChecked());

        sync.performClick();
        // Reading the setting back through the helper rather than the switch shows that the click
        // stored it.
        assertEquals(!before, ContactsSyncHelper.isDeviceContactsSyncEnabled(activity));
    }
}
