/*
 * Writes a PNG, opens the upload screen with the group's URI and the picture's path, and checks
 * that the screen stays open. It reads the texts of the whole window to find the add-picture title
 * and checks that the done button is labelled upload. It then waits for the image view to get a
 * drawable before checking that the caption field is enabled.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group picture add screen, opened with a group and a picture, shows the picture under its add-picture toolbar. */
@RunWith(RobolectricTestRunner.class)
public class GroupPictureUploadActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsThePictureWithItsUploadButton() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        String picturePath = GroupScreens.picture("peak.png").getPath();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPictureUploadActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.putExtra("picturePath", picturePath);
        GroupPictureUploadActivity activity = Robolectric.buildActivity(GroupPictureUploadActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        List<String> texts = GroupScreens.shownTexts(activity.getWindow().getDecorView());
        // The found texts serve as the failure message, so a missing title shows what the window
        // held instead.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.add_picture)));
        assertEquals(activity.getString(R.string.upload),
                ((TextView) activity.findViewById(R.id.toolbar_done_button)).getText().toString());

        ImageView image = (ImageView) activity.findViewById(R.id.groupImageToUpload);
        // The drawable arrives asynchronously, so each poll lays the window out again before
        // checking it.
        CoreConnection.await(() -> {
            GroupScreens.shownTexts(activity.getWindow().getDecorView());
            return image.getDrawable() != null;
        });
        assertTrue(activity.findViewById(R.id.groupImageCaption).isEnabled());
    }
}
