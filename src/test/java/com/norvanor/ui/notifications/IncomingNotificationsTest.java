/*
 * Runs the app against a connected core, feeds it list additions through CoreConnection.coreAdds,
 * and watches the shadow NotificationManager for what the app posts. setUp seeds one peer user and
 * one conversation with one unread message. incoming() then adds message id 1 to that
 * conversation, stamped with the current second. Each check first waits through
 * CoreConnection.await for the notification or model state it expects, and tearDown closes the
 * connection so the next test starts from a fresh core. Every expectation reads notification id 2,
 * which carries the message, invite and channel notifications alike.
 */
package com.norvanor.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A message the core announces (a new element of a conversation's message list) raises its
 * notification through the app's notification manager, and the notification's reply action sends
 * the reply into that conversation and marks the message read.
 * A high-priority message is notified at once; a contact invite and a new post in a favourite
 * channel are notified once their inviter or channel has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingNotificationsTest {
    /**
     * PEER sends every message here and CONVERSATION is its chat. Message JSON refers to the chat
     * by its short id, c7.
     */
    private static final String PEER = "bbmpim://user/id/2a3b4c5d";
    private static final String CONVERSATION = "bbmpim://conversation/c7";
    private Alaskaki app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // connect returns the application instance, which the tests then use as their context and
        // for preferences.
        app = CoreConnection.connect();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The user's displayName is what message notifications are expected to use as their title.
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", PEER).put("displayName", "Mira").put("pins", new JSONArray().put("2A3B4C5D")));
        // numUnreadMessages 1 matches the single message that incoming() adds.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION).put("participants", new JSONArray().put(PEER))
                .put("numMessages", "1").put("numUnreadMessages", "1").put("lastMessageId", 1));
    }

    /**
     * This is always message id 1, at High priority. Its timestamp is the current epoch second,
     * given as a string as the core's JSON has it.
     */
    private void incoming(String text) throws Exception {
        CoreConnection.coreAdds("message", CONVERSATION, new JSONObject().put("conv", "c7").put("id", "1").put("type", "Text").put("priority", "High")
                .put("message", text).put("senderUri", PEER).put("incoming", true).put("status", "Delivered")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void anIncomingMessageShowsItsSenderAndText() throws Exception {
        incoming("Call me now");
        // getNotification returns null until something is posted, so the wait polls until id 2
        // appears.
        CoreConnection.await(() -> notifications.getNotification(2) != null);
        Notification shown = notifications.getNotification(2);
        assertEquals("Mira", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Call me now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withVibrationTurnedOnAnIncomingMessageVibrates() throws Exception {
        // commit writes the preference synchronously, so the setting is in place before the
        // message arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_vibrate_enabled", true).commit();
        incoming("Call me now");
        CoreConnection.await(() -> notifications.getNotification(2) != null);
        long[] pattern = notifications.getNotification(2).vibrate;
        // This checks only that some vibration pattern is set, not its values.
        assertTrue(pattern != null && pattern.length > 0);
    }

    @Test
    public void theReplyActionSendsTheReplyAndMarksTheMessageRead() throws Exception {
        incoming("Call me now");
        CoreConnection.await(() -> notifications.getNotification(2) != null);
        // The reply action is the first action of the WearableExtender, not of the notification's
        // own action list.
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(notifications.getNotification(2)).getActions().get(0);
        // The action's PendingIntent is unwrapped to the Intent it saved, and that Intent is
        // copied so results can be added to it.
        Intent sent = new Intent(shadowOf(reply.getActionIntent()).getSavedIntent());
        Bundle typed = new Bundle();
        // The typed reply goes under the RemoteInput's own result key, as the system stores text
        // typed into a notification.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), sent, typed);
        // sendBroadcast delivers the filled intent to the receiver it targets, as tapping the
        // action would.
        app.sendBroadcast(sent);

        BbmdsModel model = Alaskaki.getDataModel();
        // The reply becomes message 2 of c7 because message 1 is the incoming one. The wait needs
        // both the new message and the read status before anything is asserted.
        CoreConnection.await(() -> "On my way".equals(model.getMessage("c7", 2).message)
                && model.getMessage("c7", 1).status == Message.MessageStatus.Read);
        Message answer = model.getMessage("c7", 2);
        assertEquals("On my way", answer.message);
        assertEquals(false, answer.incoming);
        assertEquals(Message.MessageStatus.Read, model.getMessage("c7", 1).status);
        // Marking the message read also brings the conversation's unread count from 1 to 0.
        assertEquals(0L, model.getConversation(CONVERSATION).numUnreadMessages);
    }

    @Test
    public void aMessageIntoTheConversationBeingReadRaisesNoNotification() throws Exception {
        // The open conversation tells the notification manager it is being read.
        Alaskaki.getNotificationManager().dispatchRead(CONVERSATION);
        // The conversation was marked as being read before this message arrives.
        incoming("Are you there?");

        // The message itself reached the app.
        CoreConnection.await(() -> "Are you there?".equals(Alaskaki.getDataModel().getMessage("c7", 1).message));
        // This wait proves the message was processed, so a missing notification below cannot be
        // put down to the message never arriving.
        assertEquals("Are you there?", Alaskaki.getDataModel().getMessage("c7", 1).message);
        // Whatever the app would still do about it (monitors re-run later) runs on the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The check runs only after the main looper has been advanced five seconds, so work posted
        // with a delay has had its chance to run.
        assertNull(notifications.getNotification(2));
    }

    @Test
    public void anIncomingInviteShowsTheInviter() throws Exception {
        // The inviter's displayName is what the invite notification is expected to use as its
        // title.
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", "bbmpim://user/id/77a1").put("displayName", "Ines").put("pins", new JSONArray().put("77A177A1")));
        CoreConnection.coreAdds("pendingContact", null, new JSONObject().put("id", "invite-3").put("userUri", "bbmpim://user/id/77a1")
                .put("incoming", true).put("status", "Pending").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        CoreConnection.await(() -> notifications.getNotification(2) != null);

        Notification shown = notifications.getNotification(2);
        assertEquals("Ines", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.invite_notification), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aMessageAndAnInviteOfTheSameSecondAreBothShown() throws Exception {
        // The invite and the message both take this one epoch second as their timestamp.
        String second = String.valueOf(System.currentTimeMillis() / 1000);
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", "bbmpim://user/id/77a1").put("displayName", "Ines").put("pins", new JSONArray().put("77A177A1")));
        CoreConnection.coreAdds("pendingContact", null, new JSONObject().put("id", "invite-3").put("userUri", "bbmpim://user/id/77a1")
                .put("incoming", true).put("status", "Pending").put("timestamp", second));
        CoreConnection.coreAdds("message", CONVERSATION, new JSONObject().put("conv", "c7").put("id", "1").put("type", "Text").put("priority", "High")
                .put("message", "Call me now").put("senderUri", PEER).put("incoming", true).put("status", "Delivered").put("timestamp", second));
        // The wait needs more than id 2: it also needs EXTRA_TEXT_LINES, the per-line text of an
        // inbox-style notification. Two lines there mean the invite and the message share one
        // notification.
        CoreConnection.await(() -> notifications.getNotification(2) != null
                && notifications.getNotification(2).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) != null);

        CharSequence[] lines = notifications.getNotification(2).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
    }

    @Test
    public void aNewPostInAFavouriteChannelShowsTheChannel() throws Exception {
        // The channel's name is what the post notification is expected to use as its title.
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", "bbmpim://channel/C00F1A2B").put("name", "Harbour News"));
        // This describes one unread FavoriteChannelPost in that channel. Nothing checks the post
        // id p1.
        CoreConnection.coreAdds("channelNotification", null, new JSONObject().put("id", "n1").put("type", "FavoriteChannelPost").put("count", 1)
                .put("read", false).put("data", new JSONObject().put("channelUri", "bbmpim://channel/C00F1A2B").put("postId", "p1")));
        CoreConnection.await(() -> notifications.getNotification(2) != null);

        Notification shown = notifications.getNotification(2);
        assertEquals("Harbour News", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_new_post), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
