/*
 * Grants the storage write permission and builds the viewer intent with a picture file, its mime
 * type and a suggested name. It then clicks the set-as menu item and reads the next activity
 * started. SetAsActivity must receive a different path that holds a file of the same length. That
 * means the viewer hands on a copy, not the original picture.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.norvanor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture viewer, opened as a received picture's attachment opens it, hands a copy of the picture to the "set as" screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void setAsHandsACopyOfThePictureOn() throws Exception {
        // Granted before the screen is built, because the copy handed on is written to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = GroupScreens.picture("beach.png");
        // The intent FileTransferBinder builds for a picture that finished loading.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
        intent.putExtra("extra_image_path", picture.getPath());
        intent.putExtra("extra_mime_type", "image/png");
        intent.putExtra("extra_suggested_filename", "beach.png");
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();

        // clickMenuItem returns false when no item handles the click, so this assert also fails if
        // the menu entry is missing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.slide_menu_item_options_set_as_bbm_display));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetAsActivity.class.getName(), started.getComponent().getClassName());
        File copy = new File(started.getStringExtra("extra_image_path"));
        // A different path with equal length shows a same-size copy was made rather than the
        // original passed through.
        assertNotEquals(picture.getPath(), copy.getPath());
        assertEquals(picture.length(), copy.length());
    }
}
