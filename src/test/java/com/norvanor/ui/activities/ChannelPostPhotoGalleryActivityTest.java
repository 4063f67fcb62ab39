package com.norvanor.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** A channel post's picture, opened as the post's picture bubble opens it, is loaded from its link into the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPostPhotoGalleryActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void loadsThePostsPicture() throws Exception {
        CoreConnection.connect();
        // The post's full picture, at a local link (the test reaches no internet).
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2e7d32);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post-picture.png");
        Files.write(picture.toPath(), png.toByteArray());

        // The picture loads in an AsyncTask: run it on the test's thread so it ends within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPostPhotoGalleryActivity.class);
        intent.putExtra("imageUri", picture.toURI().toString());
        ChannelPostPhotoGalleryActivity activity = Robolectric.buildActivity(ChannelPostPhotoGalleryActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.loading_image_progress_bar);
        CoreConnection.await(() -> spinner.getVisibility() == View.GONE);

        assertArrayEquals(png.toByteArray(), ReflectionHelpers.<byte[]>getField(activity, "imageBytes"));
        assertEquals(true, ReflectionHelpers.<Boolean>getField(activity, "imageLoaded"));
    }
}
