/*
 * Drives a conversation screen against seeded core data to test the sticker picker end to end. A
 * user, a one-participant conversation, one enabled pack and two stickers are added to the core.
 * The activity is then built from an intent naming the conversation, and the emoticon button is
 * clicked to bring up the pager. The view helpers walk the decor view depth-first to find the
 * pager and the pack's grid, and the grid is measured and laid out before its rows are read. A tap
 * on the grid is then followed into the data model as the conversation's first message, and
 * tearDown closes the core connection after each test.
 */
package com.norvanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.ui.activities.ConversationActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The sticker picker of a conversation's input panel: the emoticon button opens it on the user's
 * sticker packs (from the data model), and a tap on a sticker puts it into the conversation being
 * written as a sticker message.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {
    /**
     * Shared by the seeded conversation and the activity's intent; its id, c7, is what the model
     * is later asked for messages under.
     */
    private static final String CONVERSATION = "bbmpim://conversation/c7";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Returns the first match of a depth-first, pre-order walk that starts with view itself, or
     * null when nothing matches; every match is collected and only the first is kept.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        java.util.List<T> all = new java.util.ArrayList<>();
        findAll(view, type, all);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * A match is added before its children are visited, so a ViewGroup of the wanted type comes
     * before its own descendants in into.
     */
    private static <T extends View> void findAll(View view, Class<T> type, java.util.List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** The pack's page (the recently used stickers have a picker of their own). */
    private static GridView packGrid(View pager) {
        // Several StickerPicker views can sit under the pager; the one whose direct parent is a
        // ViewPager is taken as the pack's page. Null comes back while none does, which the
        // caller's polling loop tolerates.
        java.util.List<StickerPicker> pickers = new java.util.ArrayList<>();
        findAll(pager, StickerPicker.class, pickers);
        for (StickerPicker picker : pickers) {
            if (picker.getParent() instanceof android.support.v4.view.ViewPager) {
                return (GridView) picker.findViewById(R.id.sticker_grid);
            }
        }
        return null;
    }

    /**
     * An exact 1080 by 1200 pixel measure and a layout at the origin give the pager a real size
     * outside a window.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1200);
    }

    @Test
    public void aTappedStickerIsSentIntoTheConversation() throws Exception {
        Alaskaki app = CoreConnection.connect();
        // Every data source the shadow media player sees reports a 1000 ms length and a 0 ms
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String peer = "bbmpim://user/id/2a3b4c5d";
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", peer).put("displayName", "Mira"));
        // The conversation starts empty (numMessages 0, lastMessageId 0), so the sticker sent
        // below becomes message 1 of c7.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION).put("participants", new JSONArray().put(peer))
                .put("numMessages", "0").put("lastMessageId", 0));
        CoreConnection.coreAdds("stickerPack", null, new JSONObject().put("id", "p1").put("name", "Cats").put("enabled", true).put("status", true));
        // s1 has sort key a and s2 has b, so descending order puts s2 at position 0 and s1 at
        // position 1.
        CoreConnection.coreAdds("sticker", null, new JSONObject().put("id", "s1").put("packId", "p1").put("sortKey", "a"),
                new JSONObject().put("id", "s2").put("packId", "p1").put("sortKey", "b"));

        Intent intent = new Intent(app, ConversationActivity.class).putExtra("conversation_uri", CONVERSATION);
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // The toolbar's header names the other party.
        TextView name = (TextView) activity.findViewById(R.id.actionbar_name);
        // Polls with the clock running until the header shows the peer's display name, so the
        // conversation and its participant have loaded before the panel is used.
        CoreConnection.awaitRunningClock(() -> "Mira".equals(name.getText().toString()));
        activity.findViewById(R.id.emoticon_button).performClick();
        // Runs what the click posted to the main looper before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        EmoticonStickerPager pager = find(activity.getWindow().getDecorView(), EmoticonStickerPager.class);
        assertNotNull(pager);
        // The pager is laid out again on every poll; the wait ends once the pack grid exists and
        // its adapter holds both stickers.
        CoreConnection.await(() -> {
            layOut(pager);
            GridView grid = packGrid(pager);
            return grid != null && grid.getAdapter().getCount() == 2;
        });
        GridView grid = packGrid(pager);
        // Stickers are ordered by descending sort key.
        assertEquals("s2", ((com.norvanor.chat.Sticker) grid.getAdapter().getItem(0)).id);
        // Position 1 is s1 under the descending order, so the message must carry s1, not the
        // first-shown s2.
        grid.performItemClick(null, 1, 0);

        BbmdsModel model = Alaskaki.getDataModel();
        // Polls the model until message 1 of c7 has the Sticker type.
        CoreConnection.await(() -> model.getMessage("c7", 1).type == Message.MessageType.Sticker);
        Message sent = model.getMessage("c7", 1);
        assertEquals(Message.MessageType.Sticker, sent.type);
        assertEquals("s1", sent.stickerId);
        // false means the message is outgoing, written from this device.
        assertEquals(false, sent.incoming);
    }
}
