/*
 * Connects the core, opens the screen with the image path and caption extras, presses send and
 * waits until the screen finishes. The started services are then searched for the sharing
 * service's intent, whose action and extras carry the post. tearDown closes the core connection
 * after each test.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.assetssharing.AssetSharingService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The post-a-picture screen, opened with a picture from the gallery, posts it with its caption through the sharing service. */
@RunWith(RobolectricTestRunner.class)
public class DirectlyPostImageActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void sendPostsThePictureWithItsCaption() throws Exception {
        // The caption panel holds the voice-note button, which asks the media player for its sound.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CoreConnection.connect();
        File picture = GroupScreens.picture("sunset.png");
        // The intent UiUtils.launchDirectlyPostPictureActivity builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectlyPostImageActivity.class)
                .putExtra("image_path", picture.getPath()).putExtra("image_description", "Evening walk");
        DirectlyPostImageActivity activity = Robolectric.buildActivity(DirectlyPostImageActivity.class, intent).setup().get();

        activity.findViewById(R.id.send_button).performClick();
        // Sending completes asynchronously, so the test polls until the screen is finishing
        // instead of asserting right after the click.
        CoreConnection.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started before the share, so intents are taken off the
        // queue one at a time until one names AssetSharingService.
        while (!AssetSharingService.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("ACTION.SHARE_PHOTO", share.getAction());
        assertEquals("Evening walk", share.getStringExtra("EXTRA.IMAGE_CAPTION"));
        // This only checks that the path handed to the service names a file with content; it is
        // not compared with the picture's own path.
        assertTrue(new File(share.getStringExtra("EXTRA.IMAGE_PATH")).length() > 0);
    }
}
