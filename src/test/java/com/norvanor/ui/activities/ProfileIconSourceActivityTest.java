package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.util.imagepicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The icon source screen's gallery item without storage allowed asks for it under its own request
 * code (34); once allowed, the next tap opens the gallery picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileIconSourceActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void galleryAsksForStorageThenOpensThePicker() throws Exception {
        Alaskaki app = CoreConnection.connect();
        ProfileIconSourceActivity sources = Robolectric.buildActivity(ProfileIconSourceActivity.class,
                new Intent(app, ProfileIconSourceActivity.class)).setup().get();
        ListView list = (ListView) sources.findViewById(R.id.source_list);

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        ShadowActivity.PermissionsRequest request = shadowOf(sources).getLastRequestedPermission();
        assertEquals(34, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The only screen started is the system's permission request: the gallery waits for the next tap.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sources).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(sources).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(sources).getNextStartedActivity().getComponent().getClassName());
    }
}
