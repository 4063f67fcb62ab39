/*
 * The test hands the core two finished incoming pictures with captions and a conversation with one
 * peer and two messages. Each message is a picture transfer pointing at one of the pictures. It
 * opens the viewer with the conversation uri and a picture key naming the second message. It waits
 * until the pager sits on that picture and its caption shows, then checks the pager's size and
 * position and the toolbar's count.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group chat's picture viewer, opened from a picture on the chat's profile, shows that picture's caption and place. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPictureViewerActivityTest {
    private static final String PEER = "bbmpim://user/id/5e6f7a8b";
    /**
     * Its last segment, "c9", is the conversation id used in the messages and in the picture key.
     */
    private static final String CONVERSATION = "bbmpim://conversation/c9";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Builds an incoming picture-transfer message in "c9" that points at one picture id. The
     * timestamp is "170000007" followed by the id, so message "1" gets "1700000071" and message
     * "2" gets "1700000072", keeping them in order.
     */
    private static JSONObject pictureMessage(String id, String pictureId) throws Exception {
        return new JSONObject().put("conv", "c9").put("id", id).put("type", "PictureTransfer").put("message", "")
                .put("pictureTransferId", pictureId).put("senderUri", PEER).put("incoming", true).put("status", "Read")
                .put("timestamp", "170000007" + id);
    }

    @Test
    public void showsTheTappedPicturesCaptionAndPlace() throws Exception {
        CoreConnection.connect();
        File first = GroupScreens.picture("meadow.png");
        File second = GroupScreens.picture("cliff.png");
        // Ids "q1" and "q2" tie each picture to a message below; their paths point at the files
        // just made.
        CoreConnection.coreAdds("picture", null,
                new JSONObject().put("id", "q1").put("mimeType", "image/png").put("path", first.getPath()).put("incoming", true)
                        .put("state", "Done").put("caption", "Morning meadow").put("senderUri", PEER),
                new JSONObject().put("id", "q2").put("mimeType", "image/png").put("path", second.getPath()).put("incoming", true)
                        .put("state", "Done").put("caption", "Cliff at dusk").put("senderUri", PEER));
        // numMessages and lastMessageId both match the two messages added below.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION)
                .put("participants", new JSONArray().put(PEER)).put("numMessages", "2").put("lastMessageId", 2));
        // Message 1 carries picture q1 and message 2 carries q2.
        CoreConnection.coreAdds("message", CONVERSATION, pictureMessage("1", "q1"), pictureMessage("2", "q2"));

        // The intent ViewMpcProfileActivity's picture click builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationPictureViewerActivity.class)
                .putExtra("groupUri", CONVERSATION).putExtra("pictureKey", "c9|2").putExtra("disableShare", false);
        ConversationPictureViewerActivity activity = Robolectric.buildActivity(ConversationPictureViewerActivity.class, intent).setup().get();
        TextView caption = (TextView) activity.findViewById(R.id.pic_caption_text);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // "c9|2" is the conversation id and the message id, so the viewer should open on message
        // 2. That is the second page (index 1), whose caption is "Cliff at dusk".
        CoreConnection.await(() -> "Cliff at dusk".equals(caption.getText().toString()) && pager.getCurrentItem() == 1);

        assertEquals("Cliff at dusk", caption.getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The toolbar counts from 1, so index 1 of 2 reads "2 of 2".
        assertEquals("2 of 2", activity.toolbar.mPictureCountView.getText().toString());
    }
}
