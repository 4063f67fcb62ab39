/*
 * Writes a solid-colour JPEG into the cache folder and starts MediaPreviewActivity from a plain
 * host activity with params for a group chat. It then rebuilds the preview from the recorded
 * intent and presses Send. Sending finishes the preview, so the tests wait on isFinishing before
 * reading the result the preview set, a list of MediaPreviewItem under
 * pictureBatchPathsAfterPreview. One test checks the scaled size and the saved paths, the other
 * that the entered text comes back as the caption.
 */
package com.norvanor.media.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat2.ChatType;
import com.norvanor.util.image.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A picked picture is previewed before sending; Send scales it to at most 1280 pixels a side, saves
 * it in the sent-images folder with a thumbnail, and hands it back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewSendTest {

    @Test
    public void previewedPictureIsScaledAndSavedOnSend() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        // 2000 by 1000 is over the limit, so the long side is scaled from 2000 to 1280, a factor
        // of 0.64, and the short side by the same factor, 1000 times 0.64 giving 640.
        Bitmap big = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            big.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Robolectric's media player needs info for each data source it is given; every source is
        // reported with a duration of 1000 milliseconds and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder params = new MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder();
        params.paths = new String[]{picture.getAbsolutePath()};
        params.conversationId = "bbgroup://group/1/conversation/1";
        params.conversationType = ChatType.GROUP_CHAT;
        params.recipientName = "Hiking club";
        params.fromGallery = true;
        // 7 is the request code; the host records the start for a result rather than running it,
        // so the intent is taken back and replayed into the preview below.
        MediaPreviewActivity.start(chat, params.build(), 7);
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;

        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, opened).setup().get();
        // One path in gives exactly one page in the pager.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.photo_preview_pager)).getAdapter().getCount());

        preview.findViewById(R.id.send_button).performClick();
        // The test waits until the preview is finishing, after which its result code and result
        // intent can be read.
        CoreConnection.await(preview::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ArrayList<MediaPreviewItem> items = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("pictureBatchPathsAfterPreview");
        assertEquals(1, items.size());
        MediaPreviewItem sent = items.get(0);
        // The saved copy keeps the picked file's name under the sent-images folder; the path
        // itself is the failure message.
        assertTrue(sent.compressedPath, sent.compressedPath.endsWith("/BBM Images/sent/beach.jpg"));
        assertEquals(new Point(1280, 640), ImageUtil.getImageSize(sent.compressedPath));
        assertTrue(new File(sent.thumbnailPath).isFile());
    }

    @Test
    public void enteredTextIsSentAsTheCaption() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.jpg");
        // 200 by 100 is under the limit, so this test checks only the caption, not the size.
        Bitmap small = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            small.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder params = new MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder();
        params.paths = new String[]{picture.getAbsolutePath()};
        // enteredText is the text given along with the picture, and it is expected back as the
        // item's caption.
        params.enteredText = "Our lake";
        params.conversationId = "bbgroup://group/1/conversation/1";
        params.conversationType = ChatType.GROUP_CHAT;
        params.recipientName = "Hiking club";
        MediaPreviewActivity.start(chat, params.build(), 7);
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;

        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, opened).setup().get();
        preview.findViewById(R.id.send_button).performClick();
        CoreConnection.await(preview::isFinishing);

        ArrayList<MediaPreviewItem> items = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("pictureBatchPathsAfterPreview");
        assertEquals("Our lake", items.get(0).caption);
    }
}
