package com.norvanor.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bbm.ap.CoreService;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.stickers.detail.StickerDetailsActivityNew;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.adapters.MessageListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A sticker message on the conversation screen (opened as the chat list opens it): its sticker's
 * image shows, and a tap on it opens the sticker's details.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerMessageTest {
    private static final String PEER = "bbmpim://user/id/5e6f7a8b";
    private static final String CONVERSATION = "bbmpim://conversation/c9";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** Adds elements to one of the core's lists; the core announces them to the app. */
    private static void coreAdd(String type, String listId, JSONObject element) throws Exception {
        JSONObject request = new JSONObject().put("type", type).put("elements", new JSONArray().put(element));
        if (listId != null) {
            request.put("id", listId);
        }
        CoreService.getInstance().msgToService(CoreService.CORE,
                new JSONObject().put("requestListAdd", request).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a 40-pixel picture of one colour to the app's files, as a sticker's image file. */
    private static File stickerImage(Alaskaki app, String name, int color) throws Exception {
        File image = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** Puts the sticker, its image file and the peer's message with it in the core's lists, and opens the chat. */
    private static ConversationActivity openStickerMessage(Alaskaki app, JSONObject sticker, File image) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String stickerId = sticker.getString("id");
        coreAdd("user", null, new JSONObject().put("uri", PEER).put("displayName", "Tove"));
        coreAdd("sticker", null, sticker.put("packId", "pack7"));
        coreAdd("stickerImage", null, new JSONObject().put("id", "1").put("stickerId", stickerId)
                .put("path", image.getPath()).put("size", "40"));
        coreAdd("conversation", null, new JSONObject().put("conversationUri", CONVERSATION)
                .put("participants", new JSONArray().put(PEER)).put("numMessages", "1").put("lastMessageId", 1));
        coreAdd("message", CONVERSATION, new JSONObject().put("conv", "c9").put("id", "1").put("type", "Sticker")
                .put("stickerId", stickerId).put("message", "").put("senderUri", PEER).put("incoming", true)
                .put("status", "Read").put("timestamp", "1700000060"));

        Intent intent = new Intent(app, ConversationActivity.class).putExtra("conversation_uri", CONVERSATION);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    @Test
    public void aStickerMessageShowsItsStickerAndATapOpensItsDetails() throws Exception {
        Alaskaki app = CoreConnection.connect();
        File image = stickerImage(app, "smile.png", Color.YELLOW);
        ConversationActivity activity = openStickerMessage(app, new JSONObject().put("id", "s1")
                .put("externalId", "ext-s1").put("imageUrl", image.toURI().toString()), image);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_messages);
        CoreConnection.await(() -> list.getAdapter().getItemCount() == 1
                && list.getAdapter().getItemViewType(0) == MessageListAdapter.ViewType.ITEM_VIEW_TYPE_STICKER_INCOMING.ordinal()
                && layOut(list) != null);
        ImageView sticker = (ImageView) layOut(list).itemView.findViewById(R.id.message_sticker);

        // Glide decodes the sticker's file and puts its picture (squared by the holder's target) in place of the placeholder.
        CoreConnection.await(() -> sticker.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        assertNotNull(((GlideBitmapDrawable) sticker.getDrawable().getCurrent()).getBitmap());

        // What the screen started on opening (its permission requests) is passed over: the tap's start follows.
        while (shadowOf(activity).getNextStartedActivity() != null | shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        sticker.performClick();
        CoreConnection.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(details);
        assertEquals(10, details.requestCode);
        assertEquals(StickerDetailsActivityNew.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("pack7", details.intent.getStringExtra("pack_id"));
        assertEquals(image.getPath(), details.intent.getStringExtra("showStickerDetail"));
        assertEquals("ext-s1", details.intent.getStringExtra("externalStickerId"));
        assertTrue(details.intent.getBooleanExtra("updateAfterPurchase", false));
    }

    /** A sticker without an image address of its own shows the picture at its sticker image's file path. */
    @Test
    public void aStickerWithoutItsOwnImageAddressShowsItsImageFile() throws Exception {
        Alaskaki app = CoreConnection.connect();
        File image = stickerImage(app, "wink.png", Color.BLUE);
        ConversationActivity activity = openStickerMessage(app, new JSONObject().put("id", "s2").put("imageUrl", ""), image);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_messages);
        CoreConnection.await(() -> list.getAdapter().getItemCount() == 1 && layOut(list) != null);
        ImageView sticker = (ImageView) layOut(list).itemView.findViewById(R.id.message_sticker);

        CoreConnection.await(() -> sticker.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
    }

    /** The list is given room for its row, as the screen's window would. */
    private static RecyclerView.ViewHolder layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0);
    }
}
