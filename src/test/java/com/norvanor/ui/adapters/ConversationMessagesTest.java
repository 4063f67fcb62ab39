/*
 * Builds conversations under Robolectric and inspects the conversation screen's RecyclerView rows.
 * Each test follows the same order. setUp connects and adds the peer, and conversationOf sets the
 * message count. coreAdds then supplies the messages. openConversation waits until every row's
 * data is loaded and lays the list out, so each row's view holder exists for the checks.
 */
package com.norvanor.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.adapters.MessageListAdapter.ViewType;
import com.norvanor.ui.messages.DataShredHolder;
import com.norvanor.ui.messages.FileTransferBubbleHolder;
import com.norvanor.ui.messages.LocationHolder;
import com.norvanor.ui.messages.PictureTransferHolder;
import com.norvanor.ui.messages.StickerHolder;
import com.norvanor.ui.messages.TextBubbleHolder;
import com.norvanor.ui.messages.VoiceNoteHolder;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A conversation's messages on its screen (ConversationActivity, opened as a notification or the
 * chat list opens it): the message list adapter reads the conversation's range from the data
 * model's lists and shows each message, in order, in the view of its kind, with its delivery
 * state or read receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationMessagesTest {
    /**
     * The only other participant; incoming messages name it as sender, while outgoing ones carry
     * an empty sender URI.
     */
    private static final String PEER = "bbmpim://user/id/2a3b4c5d";
    /**
     * Messages refer to this conversation by the short id c7 in their conv field.
     */
    private static final String CONVERSATION = "bbmpim://conversation/c7";
    private Alaskaki app;

    @Before
    public void setUp() throws Exception {
        app = CoreConnection.connect();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", PEER).put("displayName", "Mira").put("pins", new JSONArray().put("2A3B4C5D")));
    }

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Builds a message record whose text is "text " plus its id and whose timestamp is one minute
     * per id after a fixed base, so ids and times rise together: id 3 gives 1700000000 + 180 =
     * 1700000180.
     */
    private static JSONObject message(int id, String type, boolean incoming, String status) throws Exception {
        return new JSONObject().put("conv", "c7").put("id", String.valueOf(id)).put("type", type).put("message", "text " + id)
                .put("senderUri", incoming ? PEER : "").put("incoming", incoming).put("status", status)
                .put("timestamp", String.valueOf(1700000000 + id * 60));
    }

    private static void conversationOf(int messages) throws Exception {
        // Sets both the message count and the last message id to the number of messages, matching
        // the ids 1 to n that the tests give message().
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION).put("participants", new JSONArray().put(PEER))
                .put("numMessages", String.valueOf(messages)).put("lastMessageId", messages));
    }

    private RecyclerView openConversation(int messages) {
        Intent intent = new Intent(app, ConversationActivity.class).putExtra("conversation_uri", CONVERSATION);
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_messages);
        // The adapter is read once here; the wait below polls it on each try.
        MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
        CoreConnection.await(() -> {
            // Every message must be counted and no position may still have the data-not-available
            // view type before the rows are checked.
            if (adapter.getItemCount() != messages) {
                return false;
            }
            for (int i = 0; i < messages; i++) {
                if (adapter.getItemViewType(i) == ViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE.ordinal()) {
                    return false;
                }
            }
            return true;
        });
        // Layout is needed because findViewHolderForAdapterPosition only finds holders of rows
        // that are laid out.
        layOut(list);
        return list;
    }

    /** The screen's own window is sized by the keyboard-aware panel layout; the list is given room for every row. */
    private static void layOut(RecyclerView list) {
        // An exact 1080 by 30000 pixel size leaves room for every row, so all positions get a
        // bound view holder; with a short height, later rows would have none and row() would
        // return null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
    }

    private static AdapterViewHolder<?> row(RecyclerView list, int position) {
        // Returns null for a position that has no laid-out holder.
        return (AdapterViewHolder<?>) list.findViewHolderForAdapterPosition(position);
    }

    private static String texts(View view) {
        // Each TextView's text is closed with a bar, so a check for "text 1|" matches a text
        // ending in "text 1" but not "text 10", which gives "text 10|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Other views are walked depth first with children in order; a view that is neither a
        // TextView nor a ViewGroup yields an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static Object statusOf(RecyclerView list, int position) {
        // The checks compare the status view's tag, not its image, with the icon names.
        return row(list, position).itemView.findViewById(R.id.message_status).getTag();
    }

    @Test
    public void eachKindOfMessageShowsInOrderInItsOwnView() throws Exception {
        // File transfers are added before the messages that point at them through fileTransferId;
        // the expected kinds below show the MIME type choosing the view: the PDF is a file, the
        // AMR audio a voice note, the vCard a shared contact.
        CoreConnection.coreAdds("fileTransfer", null, new JSONObject().put("id", "f3").put("mimeType", "application/pdf").put("fileName", "plan.pdf").put("incoming", true));
        CoreConnection.coreAdds("fileTransfer", null, new JSONObject().put("id", "f5").put("mimeType", "audio/amr").put("fileName", "note.amr").put("incoming", true));
        CoreConnection.coreAdds("fileTransfer", null, new JSONObject().put("id", "f8").put("mimeType", "text/x-vcard").put("fileName", "ann.vcf").put("incoming", false));
        conversationOf(9);
        CoreConnection.coreAdds("message", CONVERSATION,
                message(1, "Text", true, "Read"),
                message(2, "PictureTransfer", false, "Delivered"),
                message(3, "FileTransfer", true, "Read").put("fileTransferId", "f3"),
                message(4, "Sticker", false, "Delivered"),
                message(5, "FileTransfer", true, "Read").put("fileTransferId", "f5"),
                message(6, "Ping", false, "Delivered"),
                message(7, "Location", true, "Read"),
                message(8, "FileTransfer", false, "Delivered").put("fileTransferId", "f8"),
                message(9, "Shred", true, "Read"));
        RecyclerView list = openConversation(9);

        // Expected view type per row, in message order; the three FileTransfer messages split by
        // MIME type, and the Ping takes the outgoing text type.
        ViewType[] kinds = {ViewType.ITEM_VIEW_TYPE_TEXT_INCOMING, ViewType.ITEM_VIEW_TYPE_PICTURE_OUTGOING,
                ViewType.ITEM_VIEW_TYPE_FILE_TRANSFER_INCOMING, ViewType.ITEM_VIEW_TYPE_STICKER_OUTGOING,
                ViewType.ITEM_VIEW_TYPE_VOICE_NOTE_INCOMING, ViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING,
                ViewType.ITEM_VIEW_TYPE_LOCATION_INCOMING, ViewType.ITEM_VIEW_TYPE_SHARE_CONTACT_OUTGOING,
                ViewType.ITEM_VIEW_TYPE_DATA_SHRED};
        // Without the new bubbles (the default), a ping shows as a text bubble and a contact card in the file bubble.
        Class<?>[] views = {TextBubbleHolder.class, PictureTransferHolder.class, FileTransferBubbleHolder.class, StickerHolder.class,
                VoiceNoteHolder.class, TextBubbleHolder.class, LocationHolder.class, FileTransferBubbleHolder.class, DataShredHolder.class};
        // Nine children means all nine rows were laid out at once.
        assertEquals(9, list.getChildCount());
        for (int i = 0; i < 9; i++) {
            AdapterViewHolder<?> row = row(list, i);
            // getItemViewType gives an int, so the enum's ordinal is compared; the row index
            // labels a failure.
            assertEquals("row " + i, kinds[i].ordinal(), row.getItemViewType());
            assertEquals("row " + i, views[i], row.binder.getClass());
            // Rows stand one below the other in the messages' order.
            assertTrue(i == 0 || row.itemView.getTop() >= row(list, i - 1).itemView.getBottom());
        }
        assertTrue(texts(row(list, 0).itemView), texts(row(list, 0).itemView).contains("text 1|"));
        // The ping row shows the conversation_ping string rather than the message's own "text 6".
        assertTrue(texts(row(list, 5).itemView), texts(row(list, 5).itemView).contains(app.getString(R.string.conversation_ping) + "|"));
    }

    @Test
    public void deliveryStatesAndReadReceiptsShowOnEachMessage() throws Exception {
        conversationOf(5);
        CoreConnection.coreAdds("message", CONVERSATION,
                message(1, "Text", true, "Delivered"),
                message(2, "Text", true, "Read"),
                message(3, "Text", false, "Sent"),
                message(4, "Text", false, "Delivered"),
                message(5, "Text", false, "Read"));
        RecyclerView list = openConversation(5);

        // The same Read status gives different tags by direction: an incoming read message shows
        // message_icon_read, an outgoing one message_icon_r; an incoming Delivered message counts
        // as unread.
        assertEquals("message_icon_unread", statusOf(list, 0));
        assertEquals("message_icon_read", statusOf(list, 1));
        assertEquals("message_icon_sent", statusOf(list, 2));
        assertEquals("message_icon_delivered", statusOf(list, 3));
        assertEquals("message_icon_r", statusOf(list, 4));

        // The peer reads message 4: the core changes its status on the message list the app keeps, and the row
        // shows the read receipt.
        CoreService.getInstance().msgToService(CoreService.CORE, new JSONObject().put("requestListChange", new JSONObject().put("type", "message")
                .put("elements", new JSONArray().put(new JSONObject().put("conv", "c7").put("id", "4").put("status", "Read"))))
                .toString().getBytes(StandardCharsets.UTF_8));
        // The core is sent a list change on the message list naming only conversation, id and new
        // status; message 4 sits at position 3, and the list is laid out again on each poll so the
        // changed row is rebound.
        CoreConnection.await(() -> {
            layOut(list);
            return "message_icon_r".equals(statusOf(list, 3));
        });
        assertEquals("message_icon_r", statusOf(list, 3));
    }
}
