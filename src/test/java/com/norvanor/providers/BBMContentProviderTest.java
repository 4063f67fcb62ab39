/*
 * Drives the provider through the ContentResolver, running each call on a single-thread executor
 * while the test thread waits. setUp builds the state every test reads. It grants read and write
 * permissions, invites one contact and waits for it, then starts a conversation with that contact.
 * Finally it inserts one text through SendText and waits until the conversation's lastMessageId is
 * 1. Queries go through queryUntil, which retries until the cursor passes a predicate. tearDown
 * stops the executor before closing the core connection.
 */
package com.norvanor.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.d.text.ConversationText;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The content provider as the manifest registers it (authority com.bbm), asked through the app's
 * ContentResolver from a binder-like thread (it refuses the main thread) while the app runs joined
 * to the core: a text sent through it lands in the chat, the conversation list shows the chat, and
 * a search by the text finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BBMContentProviderTest {
    /**
     * One worker thread, so calls submitted to it run in submit order and never on the test's own
     * thread.
     */
    private final ExecutorService binder = Executors.newSingleThreadExecutor();
    private Alaskaki app;
    private ContentResolver resolver;
    /**
     * Set in setUp from the future returned for the new conversation; tests build SendText and
     * Conversations uris from it.
     */
    private String conversationUri;

    @Before
    public void setUp() throws Exception {
        app = CoreConnection.connect();
        shadowOf(app).grantPermissions("com.norvanor.permission.conversations.READ",
                "com.norvanor.permission.conversations.WRITE");
        resolver = app.getContentResolver();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("BEEF0003").displayName("Robin"));
        // Polls until the model holds exactly one contact, the one just invited, whose uri then
        // starts the conversation.
        CoreConnection.await(() -> model.observeContact().size() == 1);
        ListenableFuture<String> started = ConversationText.createConversationForContact(model.observeContact().get().get(0).uri);
        // Waits until the future is done, so started.get() below returns at once rather than
        // blocking.
        CoreConnection.await(started::isDone);
        conversationUri = started.get();

        ContentValues values = new ContentValues();
        values.put("outgoing_message_text", "meet at the station");
        // The insert runs on the worker; the text travels under outgoing_message_text and the
        // conversation uri is appended to the SendText path.
        Uri sent = onBinderThread(() -> resolver.insert(Uri.parse("content://com.bbm/SendText/" + conversationUri), values));
        // The insert answers with the conversation's uri under the Conversations path, not a uri
        // of the message.
        assertEquals("content://com.bbm/Conversations/" + conversationUri, sent.toString());
        // A lastMessageId of 1 shows that this first text reached the core before any test
        // queries.
        CoreConnection.await(() -> model.getConversation(conversationUri).lastMessageId == 1);
    }

    @After
    public void tearDown() {
        binder.shutdownNow();
        CoreConnection.close();
    }

    /**
     * Submits the call to the worker and waits through CoreConnection.await until it is done, then
     * returns its result. An exception thrown inside the call comes back from get() as the cause
     * of an ExecutionException, which the refusal test checks.
     */
    private <T> T onBinderThread(Callable<T> call) throws Exception {
        Future<T> result = binder.submit(call);
        CoreConnection.await(result::isDone);
        return result.get();
    }

    /**
     * Queries again until the cursor shows what is asked, as a consumer does on
     * the provider's change notices: the list it keeps catches up with the core on the main thread.
     */
    private Cursor queryUntil(String uri, Predicate<Cursor> shows) throws Exception {
        Cursor cursor = null;
        // Loops while no cursor has been fetched or the latest one fails the predicate; each round
        // hands giveUpAfter the round number and uri and pauses before querying again.
        for (int i = 0; cursor == null || !shows.test(cursor); i++) {
            CoreConnection.giveUpAfter(i, uri);
            CoreConnection.pause();
            cursor = onBinderThread(() -> resolver.query(Uri.parse(uri), null, null, null, null));
        }
        return cursor;
    }

    private static boolean firstPreview(Cursor cursor, String text) {
        // moveToFirst is false on an empty cursor, so an empty list fails before any column is
        // read; calling equals on the expected text also copes with a null preview.
        return cursor.moveToFirst() && text.equals(cursor.getString(cursor.getColumnIndex("preview")));
    }

    @Test
    public void conversationsListTheChatWithItsContactAndLastText() throws Exception {
        // The predicate waits for the sent text in the first row's preview, not just for a row to
        // appear.
        Cursor cursor = queryUntil("content://com.bbm/Conversations", c -> firstPreview(c, "meet at the station"));
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(conversationUri, cursor.getString(cursor.getColumnIndex("_id")));
        assertEquals("Robin", cursor.getString(cursor.getColumnIndex("title")));
        assertEquals("meet at the station", cursor.getString(cursor.getColumnIndex("preview")));
        // conversation_read is expected as 1, since the chat's only message is the user's own
        // outgoing text.
        assertEquals(1, cursor.getLong(cursor.getColumnIndex("conversation_read")));

        // Appending the conversation uri narrows the list to that one row; its column 0 holds the
        // same uri as _id above.
        Cursor one = queryUntil("content://com.bbm/Conversations/" + conversationUri, c -> c.getCount() == 1);
        one.moveToFirst();
        assertEquals(conversationUri, one.getString(0));
    }

    @Test
    public void onlyTheColumnsWithoutAValueAreReportedNull() throws Exception {
        Cursor cursor = queryUntil("content://com.bbm/Conversations", c -> firstPreview(c, "meet at the station"));
        cursor.moveToFirst();
        assertFalse(cursor.isNull(cursor.getColumnIndex("title")));
        assertFalse(cursor.isNull(cursor.getColumnIndex("preview")));
        assertFalse(cursor.isNull(cursor.getColumnIndex("timestamp")));
        // Of the four columns checked, only subtitle has no value for this chat, and the cursor
        // reports it as null rather than as an empty string.
        assertTrue(cursor.isNull(cursor.getColumnIndex("subtitle")));
    }

    @Test
    public void searchConversationsFindsTheChatByTheTextOfItsMessage() throws Exception {
        queryUntil("content://com.bbm/Conversations", c -> c.getCount() == 1);
        // The list query before this waits until the chat is listed; the upper-case search text
        // against the lower-case message expects a match regardless of case.
        Cursor found = queryUntil("content://com.bbm/SearchConversations?searchText=STATION", c -> c.getCount() == 1);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(conversationUri, found.getString(0));

        // The predicate accepts the first cursor returned, so this checks the first answer only:
        // no chat holds "airport".
        assertEquals(0, queryUntil("content://com.bbm/SearchConversations?searchText=airport", c -> true).getCount());
    }

    @Test
    public void aScreenshotNoticeShowsTheContactsNameAsWritten() throws Exception {
        String peer = "bbmpim://user/id/5c1d2e3f";
        String screenshotChat = "bbmpim://conversation/sc1";
        // Feeds user, conversation, context and message records into the core's data directly
        // instead of sending a chat; the display name contains an ampersand.
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", peer).put("displayName", "Tom & Jerry"));
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", screenshotChat)
                .put("participants", new JSONArray().put(peer)).put("numMessages", "1").put("numUnreadMessages", "1").put("lastMessageId", 1));
        CoreConnection.coreAdds("textMessageContext", null, new JSONObject().put("id", "shot1").put("type", "Screencap"));
        // The message has empty text and points through textMessageContextId to the Screencap
        // context shot1; its conv is the last path segment of the chat's uri.
        CoreConnection.coreAdds("message", screenshotChat, new JSONObject().put("conv", "sc1").put("id", "1").put("type", "TextWithContext")
                .put("textMessageContextId", "shot1").put("message", "").put("senderUri", peer).put("incoming", true)
                .put("status", "Delivered").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));

        // The expected preview is the app's screenshot_detected string formatted with the name
        // exactly as given, so "Tom & Jerry" is compared with its ampersand unchanged.
        String notice = app.getString(R.string.screenshot_detected, "Tom & Jerry");
        Cursor cursor = queryUntil("content://com.bbm/Conversations/" + screenshotChat, c -> firstPreview(c, notice));
        assertEquals(notice, cursor.getString(cursor.getColumnIndex("preview")));
    }

    @Test
    public void anEmptyTextAndACallerWithoutTheReadPermissionAreRefused() throws Exception {
        ContentValues blank = new ContentValues();
        blank.put("outgoing_message_text", "   ");
        // Text made only of spaces is refused: the provider throws IllegalArgumentException on the
        // worker, and it reaches the test as the cause of an ExecutionException.
        ExecutionException rejected = assertThrows(ExecutionException.class,
                () -> onBinderThread(() -> resolver.insert(Uri.parse("content://com.bbm/SendText/" + conversationUri), blank)));
        assertTrue(rejected.getCause() instanceof IllegalArgumentException);

        // Only read is withdrawn and write stays granted; the Conversations query then fails with
        // SecurityException.
        shadowOf(app).denyPermissions("com.norvanor.permission.conversations.READ");
        ExecutionException denied = assertThrows(ExecutionException.class,
                () -> onBinderThread(() -> resolver.query(Uri.parse("content://com.bbm/Conversations"), null, null, null, null)));
        assertTrue(denied.getCause() instanceof SecurityException);
    }
}
