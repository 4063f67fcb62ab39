/*
 * Checks that the widget's list service, bound for widget id 7, gives one row per seeded chat,
 * newer chat first. The chat helper feeds a user, a one-person conversation and its single
 * incoming message into the core connection. The test then builds the service, takes its view
 * factory and starts it, polls the factory until both rows are filled, and reads the rows by
 * inflating them with RemoteViews.apply. The tearDown method closes the connection that connect
 * opened, after each test.
 */
package com.norvanor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home-screen widget's list: AppWidgetService hands the widget its factory, which lists the
 * recent chats from the data model (those with unread messages), newest first, each row with its
 * title (bold while unread) and last message.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetServiceTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Each chat is three records with the same timestamp in seconds: the user, the conversation
     * (one message, one unread), and that message, filed under the conversation's URI.
     */
    private static void chat(String id, String peer, String name, String text, long timestamp) throws Exception {
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", peer).put("displayName", name));
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", "bbmpim://conversation/" + id).put("participants", new JSONArray().put(peer))
                .put("numMessages", "1").put("numUnreadMessages", "1").put("lastMessageId", 1).put("timestamp", String.valueOf(timestamp)));
        CoreConnection.coreAdds("message", "bbmpim://conversation/" + id, new JSONObject().put("conv", id).put("id", "1").put("type", "Text").put("message", text)
                .put("senderUri", peer).put("incoming", true).put("status", "Delivered").put("timestamp", String.valueOf(timestamp)));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetListsRecentChatsNewestFirst() throws Exception {
        Alaskaki app = CoreConnection.connect();
        // Ben's chat is 600 seconds newer (1700000600 against 1700000000), so Ben's row must come
        // first.
        chat("c1", "bbmpim://user/id/aaaa1111", "Ann", "Lunch?", 1700000000L);
        chat("c2", "bbmpim://user/id/bbbb2222", "Ben", "Running late", 1700000600L);

        Intent bind = new Intent(app, AppWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // buildService(...).create() runs the service's onCreate, and onGetViewFactory with the
        // same intent returns the factory; the factory's own onCreate is then called by hand, as a
        // widget host would.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(AppWidgetService.class, bind).create().get().onGetViewFactory(bind);
        factory.onCreate();
        // The factory rebuilds its rows a second after what they read changes (the chats, then their last messages).
        CoreConnection.await(() -> {
            // Each poll moves the main looper's clock on by 500 ms, so a rebuild delayed by a
            // second is reached after two polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The count alone is not enough to wait on: the last messages can arrive after the
            // chats, so both rows' message text must also be non-empty.
            return factory.getCount() == 2 && !text(factory.getViewAt(1).apply(app, new FrameLayout(app)), R.id.chat_message).isEmpty()
                    && !text(factory.getViewAt(0).apply(app, new FrameLayout(app)), R.id.chat_message).isEmpty();
        });

        assertEquals(2, factory.getCount());
        View newest = factory.getViewAt(0).apply(app, new FrameLayout(app));
        View older = factory.getViewAt(1).apply(app, new FrameLayout(app));
        // The title is read from the bold title view because both chats have an unread message.
        assertEquals("Ben", text(newest, R.id.chat_title_bold));
        assertEquals("Running late", text(newest, R.id.chat_message));
        assertEquals("Ann", text(older, R.id.chat_title_bold));
        assertEquals("Lunch?", text(older, R.id.chat_message));
    }
}
