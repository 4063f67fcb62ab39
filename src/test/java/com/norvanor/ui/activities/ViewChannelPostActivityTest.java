/*
 * Three tests share openPost, which connects the core, adds a channel with one post, and opens
 * ViewChannelPostActivity on that post. openPost returns only once the post's body view has text,
 * so each test starts with the post loaded. The tests reach private views by field name through
 * ReflectionHelpers, so renaming postBodyView, postTitleView or commentInput breaks them. The two
 * comment tests send a comment and then find its text among the texts the comment list shows.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.channel.activities.ChannelInviteToBBM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** A post of a joined channel, opened as ChannelUtil.openChannelPost opens it, shows the post's title and text. */
@RunWith(RobolectricTestRunner.class)
public class ViewChannelPostActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** A joined channel's post "Storm warning" on its screen, shown once the post has loaded. */
    private ViewChannelPostActivity openPost() throws Exception {
        CoreConnection.connect();
        String uri = "bbmpim://channel/ex/C55500011";
        // All access flags are true and commentsEnabled is set, the channel state the comment
        // tests below post under.
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", uri).put("pin", "C55500011")
                .put("name", "Harbour Ferries").put("ownerUri", "bbmpim://user/id/4401").put("subscribed", true)
                .put("membership", true).put("accessState", true).put("commentsEnabled", true));
        // The post is filed under the channel's uri; its id is the same string the PostKey extra
        // carries below, and the like and comment counts are given as strings.
        CoreConnection.coreAdds("channelPost", uri, new JSONObject().put("id", "0000000001").put("channelUri", uri)
                .put("title", "Storm warning").put("body", "No sailings after noon").put("timestamp", "1700000000")
                .put("images", new JSONArray()).put("likeCount", "0").put("commentCount", "0").put("read", true));

        // The comment panel's voice-note button prepares its sounds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewChannelPostActivity.class);
        // bbm_channel_uri and PostKey must match the channel uri and post id added above, or the
        // screen looks up a post that does not exist.
        intent.putExtra("bbm_channel_uri", uri);
        intent.putExtra("PostKey", "0000000001");
        intent.putExtra("startComment", false);
        // The preview and shared-text extras are set to false or null, as the app's own intent
        // carries them.
        intent.putExtra("com.norvanor.ui.activities.extra_channel_post_preview", false);
        intent.putExtra("com.norvanor.ui.activities.shared_channel_post_text_id", (String) null);
        intent.putExtra("com.norvanor.ui.activities.extra_channel_post_preview_data", (String) null);
        intent.setFlags(0x04000000);
        ViewChannelPostActivity activity = Robolectric.buildActivity(ViewChannelPostActivity.class, intent).setup().get();
        // The post's header row is the list's header, laid out with the list.
        TextView body = ReflectionHelpers.getField(activity, "postBodyView");
        // The post's monitor reruns a second after the post it waits for arrives.
        CoreConnection.awaitRunningClock(() -> body.getText().length() > 0);
        // By the time it returns, postBodyView holds non-empty text.
        return activity;
    }

    @Test
    public void showsThePost() throws Exception {
        ViewChannelPostActivity activity = openPost();
        // postBodyView and postTitleView are private fields read by name; they hold the body and
        // title added in openPost.
        TextView body = ReflectionHelpers.getField(activity, "postBodyView");
        assertEquals("No sailings after noon", body.getText().toString());
        assertEquals("Storm warning", ((TextView) ReflectionHelpers.getField(activity, "postTitleView")).getText().toString());
    }

    @Test
    public void aWrittenCommentIsPostedUnderThePostAndListed() throws Exception {
        ViewChannelPostActivity activity = openPost();
        ((TextView) ReflectionHelpers.getField(activity, "commentInput")).setText("Thanks for the warning");
        // Send takes the text just set in commentInput.
        activity.findViewById(R.id.send_button).performClick();

        View comments = activity.findViewById(R.id.channel_post_comment_listview);
        // The comment counts as listed once its text is among the texts the comment list shows.
        CoreConnection.await(() -> GroupScreens.shownTexts(comments).contains("Thanks for the warning"));
        assertTrue(GroupScreens.shownTexts(comments).contains("Thanks for the warning"));
    }

    @Test
    public void tappingACommentersAvatarOpensTheCommentersScreen() throws Exception {
        ViewChannelPostActivity activity = openPost();
        ((TextView) ReflectionHelpers.getField(activity, "commentInput")).setText("Thanks for the warning");
        activity.findViewById(R.id.send_button).performClick();
        View comments = activity.findViewById(R.id.channel_post_comment_listview);
        CoreConnection.await(() -> GroupScreens.shownTexts(comments).contains("Thanks for the warning"));

        // Rows are searched by their comment text because the post's header row shares the list;
        // avatar stays null if no row shows the comment.
        View avatar = null;
        for (int i = 0; i < ((ViewGroup) comments).getChildCount() && avatar == null; i++) {
            View row = ((ViewGroup) comments).getChildAt(i);
            TextView text = row.findViewById(R.id.channel_post_commentor_text);
            if (text != null && "Thanks for the warning".equals(text.getText().toString())) {
                avatar = row.findViewById(R.id.channel_post_commentor_photo);
            }
        }
        // A screen opened meanwhile is passed over.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // The started-activity queue has been emptied, so the next intent read is the one this
        // click starts.
        avatar.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelInviteToBBM.class.getName(), opened.getComponent().getClassName());
        // The comment was written by the local user, so the commenter's screen gets the local
        // user's uri as userUri.
        assertEquals(Alaskaki.getDataModel().getLocalUri(), opened.getStringExtra("userUri"));
    }
}
