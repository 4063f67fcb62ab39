/*
 * Drives the picture source screen through one round trip. Tapping the first source row starts
 * ImagePickerActivity for result, a picker answer is then replayed into the screen, and the test
 * reads what the screen returns to its caller. Robolectric's shadow records the started intent and
 * the result code, and receiveResult passes the picker's answer to the screen's result handling.
 * CoreConnection is connected before the screen is built and closed after the test.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.util.imagepicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The picture source screen, opened as the add-post screen's picture button opens it, hands back the picture picked in the app's own picker. */
@RunWith(RobolectricTestRunner.class)
public class SetChannelAvatarActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void picturePickedInTheAppsPickerIsHandedBack() {
        CoreConnection.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetChannelAvatarActivity.class);
        // The cast to String puts an imageUrl extra that holds null, which is how a caller with no
        // current picture opens the screen.
        intent.putExtra("imageUrl", (String) null);
        SetChannelAvatarActivity activity = Robolectric.buildActivity(SetChannelAvatarActivity.class, intent).setup().get();
        ListView sources = (ListView) activity.findViewById(R.id.source_list);
        // performItemClick needs a row view, so getView(0, null, ...) builds one from the adapter;
        // this reaches the list's item listener for position 0 without a layout pass.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);

        // No gallery app is installed, so the app's own single-picture picker opens.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 2 is the request code the screen uses for this picker, and receiveResult below reuses
        // this exact intent so the answer is matched to that request.
        assertEquals(2, picker.requestCode);
        // The picker answers with an array of paths under all_path, here holding a single path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{"/sdcard/DCIM/bridge.jpg"}));

        assertTrue(activity.isFinishing());
        // 10 is the result code the screen finishes with after a pick, and the path comes back
        // under imageUrl, the key the caller passed in.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/DCIM/bridge.jpg", shadowOf(activity).getResultIntent().getStringExtra("imageUrl"));
    }
}
