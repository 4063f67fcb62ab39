/*
 * Follows a picture post from creation to display against the servers StandInServers.start()
 * brings up. The owner signs in through BbmLoginActivity, then adds a post on
 * AddChannelPostActivity with a picture returned from the picker. The test waits for the channel's
 * post cursor to show the post with an image URL under the server's /assets/ path. It then opens
 * the post on ViewChannelPostActivity and waits for the shown bitmap to be 40 by 30 with a green
 * centre. Sign-in comes before posting, since the upload uses the identity kit's token.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.async.PageableCursor;
import com.norvanor.chat.ChannelPostData;
import com.norvanor.servers.StandInServer;
import com.norvanor.setup.BbmLoginActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * A picture post with the channel servers' post asset sharing on (as the remote config defaults give it): the
 * signed-in owner's post uploads its picture to the asset service with the identity kit's token, and the opened
 * post shows the picture from where it was uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPicturePostTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void aPicturePostUploadsItsPictureAndThePostShowsIt() throws Exception {
        // The uploaded image URL must start with this server's address.
        StandInServer server = StandInServers.start();
        String channelUri = ChannelScreens.connectAndCreateChannel("Harbour pictures");
        Alaskaki app = Alaskaki.getInstance();
        // The account signs in on the identity kit's sign-in screen.
        Robolectric.buildActivity(BbmLoginActivity.class, new Intent(app, BbmLoginActivity.class)).setup();
        // Idles the main looper so the sign-in screen's queued work runs and the account is signed
        // in before the post is made.
        shadowOf(Looper.getMainLooper()).idle();
        // The cursor is opened before posting, so it sees the new post when the core adds it.
        PageableCursor<ChannelPostData> posts = Alaskaki.getDataModel().observeChannelPost(channelUri);

        AddChannelPostActivity add = Robolectric.buildActivity(AddChannelPostActivity.class,
                new Intent(app, AddChannelPostActivity.class).putExtra("channelURI", channelUri)).setup().get();
        add.findViewById(R.id.channel_post_add_picture).performClick();
        // The add-picture click starts the picker, and its intent is kept so a result can be
        // returned to it.
        Intent picker = shadowOf(add).getNextStartedActivity();
        File picture = GroupScreens.picture("harbour.png");
        // Request code 10 and the imageUrl extra are what the screen reads from the picker's
        // result.
        shadowOf(add).receiveResult(picker, 10, new Intent().putExtra("imageUrl", picture.getPath()));
        // imagePath is a private field read by reflection; it is set once the picked file has been
        // handled, so the test waits for it before pressing done.
        CoreConnection.await(() -> ReflectionHelpers.getField(add, "imagePath") != null);
        ((EditText) add.findViewById(R.id.channel_add_post_title)).setText("Low tide");
        ((EditText) add.findViewById(R.id.channel_add_post_message)).setText("The old pier shows.");
        add.findViewById(R.id.toolbar_done_button).performClick();

        // The post can appear before its images are filled in, so the wait needs both the single
        // post and a non-empty images list.
        CoreConnection.await(() -> posts.getRange(0, 1).size() == 1 && !posts.getRange(0, 1).get(0).images.isEmpty());
        ChannelPostData post = posts.getRange(0, 1).get(0);
        assertEquals("Low tide", post.title);
        assertTrue(post.images.get(0).optString("url").startsWith(server.address + "/assets/"));

        // The comment panel's voice-note button prepares its sounds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent open = new Intent(app, ViewChannelPostActivity.class).putExtra("bbm_channel_uri", channelUri)
                .putExtra("PostKey", post.id).putExtra("startComment", false);
        ViewChannelPostActivity view = Robolectric.buildActivity(ViewChannelPostActivity.class, open).setup().get();
        // postImageView is a private field read by reflection.
        ImageView shown = ReflectionHelpers.getField(view, "postImageView");
        // awaitRunningClock lets time pass while it polls, so delayed image loading can finish,
        // and a width of 40 picks out the posted picture.
        CoreConnection.awaitRunningClock(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(30, bitmap.getHeight());
        // The pixel at (20, 15) is the centre of the 40 by 30 bitmap and must be pure green.
        assertEquals(Color.GREEN, bitmap.getPixel(20, 15));
    }
}
