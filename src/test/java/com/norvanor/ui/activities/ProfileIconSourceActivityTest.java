package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * The camera item without the camera allowed asks for it; refused, the camera's explanation
     * shows. Allowed, a picture taken without storage allowed asks for storage; refused, the
     * storage explanation shows.
     */
    @Test
    public void eachRefusedPermissionGetsItsOwnExplanation() throws Exception {
        Alaskaki app = CoreConnection.connect();
        ProfileIconSourceActivity sources = Robolectric.buildActivity(ProfileIconSourceActivity.class,
                new Intent(app, ProfileIconSourceActivity.class)).setup().get();

        shadowOf(sources).clickMenuItem(R.id.button_camera);
        refuseLastRequest(sources, Manifest.permission.CAMERA);
        assertEquals(sources.getString(R.string.rationale_camera_denied), shownMessage());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(sources).clickMenuItem(R.id.button_camera);
        ShadowActivity.IntentForResult capture;
        do {
            capture = shadowOf(sources).getNextStartedActivityForResult();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(capture.intent.getAction()));
        shadowOf(sources).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        refuseLastRequest(sources, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(sources.getString(R.string.rationale_write_external_storage_denied), shownMessage());
    }

    /** The system's answer to the screen's last permission request, refusing it. */
    private static void refuseLastRequest(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
