/*
 * Seeds the core with two finished incoming pictures, a conversation and two picture messages
 * pointing at them, then opens the viewer on the second message's id. The viewer's pager is polled
 * until it holds both pictures with the tapped one current. The adapter's second item is then
 * traced back to the second file's path. The helper builds each message's JSON from its id and
 * picture id, and tearDown closes the core connection.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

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

/** The picture viewer, opened from a picture message in a chat, pages through the chat's pictures, on the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class AssetMediaViewerActivityTest {
    /**
     * Sender of both seeded messages and the conversation's only participant.
     */
    private static final String PEER = "bbmpim://user/id/2a3b4c5d";
    private static final String CONVERSATION = "bbmpim://conversation/c7";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * An incoming, read PictureTransfer in c7 with empty text from PEER. The timestamp appends the
     * id to a fixed prefix: message 1 gets 1700000061 and message 2 gets 1700000062, so time order
     * matches id order.
     */
    private static JSONObject pictureMessage(String id, String pictureId) throws Exception {
        return new JSONObject().put("conv", "c7").put("id", id).put("type", "PictureTransfer").put("message", "")
                .put("pictureTransferId", pictureId).put("senderUri", PEER).put("incoming", true).put("status", "Read")
                .put("timestamp", "170000006" + id);
    }

    @Test
    public void pagesThroughTheChatsPictures() throws Exception {
        CoreConnection.connect();
        // Real files from the GroupScreens helper; the picture records carry their paths, and the
        // last assertion compares against them.
        File first = GroupScreens.picture("harbour.png");
        File second = GroupScreens.picture("ridge.png");
        CoreConnection.coreAdds("picture", null,
                new JSONObject().put("id", "p1").put("mimeType", "image/png").put("path", first.getPath()).put("incoming", true).put("state", "Done"),
                new JSONObject().put("id", "p2").put("mimeType", "image/png").put("path", second.getPath()).put("incoming", true).put("state", "Done"));
        // numMessages 2 and lastMessageId 2 match the two messages added next.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION)
                .put("participants", new JSONArray().put(PEER)).put("numMessages", "2").put("lastMessageId", 2));
        CoreConnection.coreAdds("message", CONVERSATION, pictureMessage("1", "p1"), pictureMessage("2", "p2"));

        // The intent a chat's picture message click builds (MediaHelpers.onMessageClicked).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssetMediaViewerActivity.class)
                .putExtra("extra.conversation.uri", CONVERSATION).putExtra("extra.message.id", 2L);
        AssetMediaViewerActivity activity = Robolectric.buildActivity(AssetMediaViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.media_view_pager);
        // Message id 2 is the second of two pictures, so the pager must open at index 1, not 0.
        CoreConnection.await(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The adapter's item at index 1 holds the second file's path, so the current page really
        // is the tapped picture.
        assertEquals(second.getPath(), ((MediaPagerAdapter) pager.getAdapter()).getMediaItemList().get(1).getMediaItemMessage().getPath());
    }
}
