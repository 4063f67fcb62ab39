/*
 * Drives the sharing service under Robolectric with the share intent, then waits on the data model
 * until its recent-update list fills. It checks that the single entry's type, path, caption and
 * sender match what the intent carried. tearDown closes the core connection after each test.
 */
package com.norvanor.assetssharing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FeedMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * A picture posted to the feed goes to the asset sharing service (with the intent the post screen
 * builds), which shares it through the core; it then shows among the local user's recent updates.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void postedPictureIsSharedAsARecentUpdate() throws Exception {
        Alaskaki app = CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String path = new File(app.getCacheDir(), "sunset.jpg").getPath();

        // The action and extra keys are plain strings, so they must match the ones the service
        // reads. The test never writes the file at this path; only the path string is checked on
        // the way back.
        Intent share = new Intent(app, AssetSharingService.class).setAction("ACTION.SHARE_PHOTO")
                .putExtra("EXTRA.IMAGE_CAPTION", "Evening at the pier").putExtra("EXTRA.IMAGE_MD5", "9e107d9d372bb6826bd81d3542a419d6")
                .putExtra("EXTRA.IMAGE_PATH", path);
        // create() runs before startCommand, as on a device; startCommand passes no flags and
        // start id 1.
        Robolectric.buildService(AssetSharingService.class, share).create().startCommand(0, 1);

        // Polling the list's current value ends the wait as soon as the core's answer reaches the
        // model.
        CoreConnection.await(() -> !model.observeRecentUpdate().get().isEmpty());
        List<FeedMessage> updates = model.observeRecentUpdate().get();
        assertEquals(1, updates.size());
        FeedMessage shared = updates.get(0);
        assertEquals(FeedMessage.ContentType.SharedPhoto, shared.contentType);
        assertEquals(path, shared.path);
        assertEquals("Evening at the pier", shared.description);
        // The sender must be the local user, read from the same model.
        assertEquals(model.getLocalUri(), shared.userUri);
    }
}
