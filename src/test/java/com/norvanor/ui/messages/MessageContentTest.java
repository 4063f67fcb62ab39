/*
 * Checks how ConversationActivity draws one incoming message of each content kind and what taps on
 * them start. setUp connects, makes ShadowMediaPlayer report a 1000 ms duration and adds the peer
 * user. core() feeds requestListAdd and requestListChange messages to the CORE channel, which is
 * how tests create and update transfers, pictures and locations. openWith adds a conversation
 * holding a single message with the given content fields, opens the screen on it and waits until
 * that row is laid out with real data. Tests then read the row's views by id as the core reports
 * changes.
 */
package com.norvanor.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.adapters.AdapterViewHolder;
import com.norvanor.ui.adapters.MessageListAdapter;
import com.norvanor.util.image.ImageWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The content of picture, file, voice note, location and contact card messages on the
 * conversation screen (opened as the chat list opens it), from the transfers and places the core
 * keeps, and what a tap on a voice note, a location or a contact card does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageContentTest {
    /**
     * Used as the user, the participant and the sender.
     */
    private static final String PEER = "bbmpim://user/id/2a3b4c5d";
    /**
     * Used as the conversation uri, the message list id and the intent extra, while the message's
     * conv field uses the short form c7.
     */
    private static final String CONVERSATION = "bbmpim://conversation/c7";
    /**
     * The application returned by connect; it serves as context, files directory and string
     * source.
     */
    private Alaskaki app;
    /**
     * Set by openWith and read by tests that check started intents.
     */
    private ConversationActivity activity;

    @Before
    public void setUp() throws Exception {
        app = CoreConnection.connect();
        // Every data source reports 1000 ms, which the voice note test expects as 1 s and as the
        // progress maximum.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The peer user exists before any conversation names it.
        core("requestListAdd", "user", null, new JSONObject().put("uri", PEER).put("displayName", "Mira"));
    }

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** Adds to or changes elements of one of the core's lists; the core announces it to the app. */
    private static void core(String action, String type, String listId, JSONObject... elements) throws Exception {
        // Elements come from the varargs; with none, the array is empty.
        JSONObject request = new JSONObject().put("type", type).put("elements", new JSONArray(Arrays.asList(elements)));
        // An id is set only for lists that need one; messages use the conversation uri here.
        if (listId != null) {
            request.put("id", listId);
        }
        // The request is wrapped under the action key, e.g.
        // {"requestListAdd":{"type":"user","elements":[...]}}, and sent as UTF-8 bytes.
        CoreService.getInstance().msgToService(CoreService.CORE, new JSONObject().put(action, request).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The conversation with one incoming message of the given kind, on its screen. */
    private View openWith(String type, JSONObject content) throws Exception {
        // numMessages 1 and lastMessageId 1 match the single message with id "1" added below.
        core("requestListAdd", "conversation", null, new JSONObject().put("conversationUri", CONVERSATION)
                .put("participants", new JSONArray().put(PEER)).put("numMessages", "1").put("lastMessageId", 1));
        JSONObject message = new JSONObject().put("conv", "c7").put("id", "1").put("type", type).put("message", "")
                .put("senderUri", PEER).put("incoming", true).put("status", "Read").put("timestamp", "1700000060");
        // Content keys are copied over the base fields, so a content key with a base name replaces
        // the default.
        for (java.util.Iterator<String> keys = content.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.put(key, content.get(key));
        }
        core("requestListAdd", "message", CONVERSATION, message);
        Intent intent = new Intent(app, ConversationActivity.class).putExtra("conversation_uri", CONVERSATION);
        activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_messages);
        // The test waits for one item whose type is not the data-not-available placeholder and
        // whose holder exists after layout.
        CoreConnection.await(() -> list.getAdapter().getItemCount() == 1
                && list.getAdapter().getItemViewType(0) != MessageListAdapter.ViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE.ordinal()
                && layOut(list) != null);
        // An ordinary chat's screen stays open once its conversation has loaded.
        assertFalse(activity.isFinishing());
        // layOut is called again to return the current holder's item view.
        return layOut(list).itemView;
    }

    /** The screen's window is sized by the keyboard-aware panel layout; the list is given room for its row. */
    private static AdapterViewHolder<?> layOut(RecyclerView list) {
        // findViewHolderForAdapterPosition returns null until a layout has bound the row, so the
        // list is laid out at a fixed 1080 by 1920 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (AdapterViewHolder<?>) list.findViewHolderForAdapterPosition(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private File file(String name, byte[] content) throws Exception {
        // The file goes in the app's files directory, which the files/ann.vcf path of the content
        // uri in the contact card test matches.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void aFileInTransferShowsItsNameStateAndProgressAsTheCoreReportsIt() throws Exception {
        // In progress, with 512 of 2048 bytes received.
        core("requestListAdd", "fileTransfer", null, new JSONObject().put("id", "f1").put("mimeType", "application/pdf")
                .put("fileName", "plan.pdf").put("incoming", true).put("state", "Progressing").put("size", 2048).put("bytesTransferred", 512));
        View row = openWith("FileTransfer", new JSONObject().put("fileTransferId", "f1"));
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.message_progress);

        assertEquals("plan.pdf", text(row, R.id.message_body));
        // While receiving, the status uses the lowercased file type; once done (below), it uses
        // the capitalized one.
        assertEquals(app.getString(R.string.filetransfer_status_receiving, app.getString(R.string.filetransfer_type_file_lowercased)),
                text(row, R.id.picture_transfer_status));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The bar's maximum is the transfer size and its progress is bytesTransferred.
        assertEquals(2048, progress.getMax());
        assertEquals(512, progress.getProgress());

        // The transfer moves on, then ends: the row follows the core's file transfer.
        core("requestListChange", "fileTransfer", null, new JSONObject().put("id", "f1").put("bytesTransferred", 1536));
        // A change carrying only bytesTransferred updates the same row's bar, to 1536 of 2048.
        CoreConnection.await(() -> progress.getProgress() == 1536);
        assertEquals(1536, progress.getProgress());
        // Done hides the bar entirely (GONE) and switches the status text to received.
        core("requestListChange", "fileTransfer", null, new JSONObject().put("id", "f1").put("state", "Done").put("bytesTransferred", 2048));
        CoreConnection.await(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(app.getString(R.string.filetransfer_status_received, app.getString(R.string.filetransfer_type_file)),
                text(row, R.id.picture_transfer_status));
    }

    @Test
    public void aPictureBeingReceivedShowsItsProgress() throws Exception {
        // Pictures report totalSize rather than size.
        core("requestListAdd", "picture", null, new JSONObject().put("id", "p1").put("mimeType", "image/jpeg").put("incoming", true)
                .put("state", "Progressing").put("complete", false).put("totalSize", 4096).put("bytesTransferred", 1024));
        // The row stacks a caption bubble (hidden without a caption) over the picture bubble.
        View row = ((ViewGroup) openWith("PictureTransfer", new JSONObject().put("pictureTransferId", "p1"))).getChildAt(1);
        // Child 1 of the row is the picture bubble.
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.message_progress);
        // The bar may show only after the transfer binds, so the test waits.
        CoreConnection.await(() -> progress.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(4096, progress.getMax());
        assertEquals(1024, progress.getProgress());
        // The picture status string takes no type argument.
        assertEquals(app.getString(R.string.filetransfer_status_receivingpicture), text(row, R.id.picture_transfer_status));
    }

    @Test
    public void aVoiceNoteShowsItsLengthAndItsPlaybackProgressWhenTapped() throws Exception {
        // The file holds only an AMR header; the length comes from the shadow media player, not
        // from the file.
        File note = file("note.amr", "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        core("requestListAdd", "fileTransfer", null, new JSONObject().put("id", "f5").put("mimeType", "audio/amr")
                .put("fileName", "note.amr").put("path", note.getPath()).put("incoming", true).put("state", "Done"));
        View row = openWith("FileTransfer", new JSONObject().put("fileTransferId", "f5"));
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.voice_play_progress);
        ImageView play = (ImageView) row.findViewById(R.id.audio_btn_icon);

        // The length the media player reads from the file (1 s).
        assertEquals(app.getString(R.string.voice_note_duration, 0, 1), text(row, R.id.voice_length));
        assertEquals(1000, progress.getMax());
        // getCreatedFromResId shows which drawable resource the icon came from: play before the
        // tap.
        assertEquals(R.drawable.ic_play_voicenote, shadowOf(play.getDrawable()).getCreatedFromResId());

        ((View) play.getParent()).performClick();
        CoreConnection.await(() -> {
            // Each poll moves the main looper on 50 ms, so progress updates posted during playback
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return progress.getProgress() > 0;
        });
        assertTrue(progress.getProgress() > 0);
        // While playing, the icon switches to pause.
        assertEquals(R.drawable.ic_pause_voicenote, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Played to its end, the note stops and its progress task with it.
        CoreConnection.await(() -> {
            // Steps of 200 ms carry the clock past the 1000 ms end; progress back at 0 shows
            // playback stopped and the bar reset.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return progress.getProgress() == 0;
        });
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void aLocationShowsItsAddressAndATapOpensItOnAMap() throws Exception {
        // The location element is added only after the screen opens, so the row is filled from a
        // later change.
        View row = openWith("Location", new JSONObject().put("locationId", "l1"));
        // The map thumbnail comes from the internet unless the list's image cache holds it for the place.
        ImageWorker thumbnails = ReflectionHelpers.getField(((RecyclerView) activity.findViewById(R.id.list_messages)).getAdapter(), "quoteListener");
        // A gray drawable cached under the place id l1 gives the thumbnail without a fetch.
        thumbnails.getImageCache().put("l1", new DrawableHolder(new ColorDrawable(Color.GRAY)));
        core("requestListAdd", "location", null, new JSONObject().put("id", "l1").put("latitude", "43.6452").put("longitude", "-79.3806")
                .put("name", "Union Station").put("street", "65 Front St W").put("city", "Toronto").put("country", "Canada"));
        // The test waits until the body is filled from the location.
        CoreConnection.await(() -> text(row, R.id.message_body).length() > 0);
        // The address is built as name and street on the first line, and city and country on the
        // second.
        assertEquals("Union Station, 65 Front St W\nToronto, Canada", text(row, R.id.message_body));

        row.findViewById(R.id.message_picture).performClick();
        Intent map = CoreConnection.nextStarted(activity);
        assertNotNull(map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The uri has the form geo:0,0?q=lat,lng(label), with the address as the label.
        assertEquals("geo:0,0?q=43.6452,-79.3806(Union Station, 65 Front St W\nToronto, Canada)", map.getData().toString());
    }

    @Test
    public void aTapOnALocationWithoutCoordinatesOpensNoMap() throws Exception {
        // No location element is added; only the message's locationId refers to l1.
        View row = openWith("Location", new JSONObject().put("locationId", "l1"));

        // The place is not shared yet, so it has no coordinates: the tap opens nothing.
        row.findViewById(R.id.message_picture).performClick();
        // Every started activity is drained, and none may be a VIEW intent; the test also passes
        // if nothing started.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void aReceivedContactCardOpensInAViewerWhenTapped() throws Exception {
        File vcard = file("ann.vcf", "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nEND:VCARD\n".getBytes(StandardCharsets.UTF_8));
        // This transfer gives its file as localPath, where the voice note used path.
        core("requestListAdd", "fileTransfer", null, new JSONObject().put("id", "f8").put("mimeType", "text/x-vcard")
                .put("fileName", "ann.vcf").put("localPath", vcard.getPath()).put("incoming", true).put("state", "Done"));
        View row = openWith("FileTransfer", new JSONObject().put("fileTransferId", "f8"));
        assertEquals("ann.vcf", text(row, R.id.message_body));
        assertEquals(app.getString(R.string.filetransfer_status_received, app.getString(R.string.filetransfer_type_contactcard)),
                text(row, R.id.picture_transfer_status));

        // What the screen started on opening (its permission requests) is passed over: the tap's start follows.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        View card = row.findViewById(R.id.message_body);
        // The loop climbs from the body to the nearest ancestor with a click listener, the view
        // that takes the tap.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // The queue was drained above, so the next start must be the tap's.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The content uri uses the com.norvanor.fileprovider authority, with files/ann.vcf mapping
        // the app's files directory.
        assertEquals("content://com.norvanor.fileprovider/files/ann.vcf", viewer.getData().toString());
        assertEquals("text/x-vcard", viewer.getType());
        // The flags must be exactly the read grant, with no other flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
    }
}
