/*
 * Drives the app's notification manager through showCallNotification with a fixed peer and
 * conversation. It then reads what was posted back through Robolectric's shadow
 * NotificationManager, by notification id. The incoming case sets the application's
 * isWearAppInstalled flag first and expects id 2. The outgoing case expects id 9000, the ongoing
 * flag and two actions; a second call with the muted flag reposts that same id with the first
 * action changed.
 */
package com.norvanor.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A call's notifications, as the app's notification manager posts them for each call state:
 * the incoming call (shown when a wearable app is installed), and the outgoing call with its
 * mute/unmute and end actions.
 */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {
    /**
     * Each field is set again before each test. notifications wraps the system NotificationManager
     * so that posted notifications can be read back by id.
     */
    private Context context;
    private ShadowNotificationManager notifications;
    private UserProfile peer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The peer needs only uri and displayName. The incoming notification is expected to show
        // displayName as its text.
        peer = new UserProfile();
        peer.uri = "bbmpim://user/id/2a3b4c5d";
        peer.displayName = "Mira";
    }

    @Test
    public void anIncomingCallShowsItsNotificationWithTheCallersName() {
        // The flag lives on the shared application instance, and nothing in this class sets it
        // back.
        Alaskaki.getInstance().isWearAppInstalled = true;
        Alaskaki.getNotificationManager().showCallNotification("bbmpim://conversation/c1", peer, false, 1, false);

        // The incoming call is expected under id 2; the outgoing call below uses its own id, 9000.
        Notification shown = notifications.getNotification(2);
        assertEquals(context.getString(R.string.incoming_call_type_voice), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mira", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anOutgoingCallShowsCallingWithMuteAndEndActions() {
        BbmNotificationManager manager = Alaskaki.getNotificationManager();
        manager.showCallNotification("bbmpim://conversation/c1", peer, false, 2, false);

        Notification calling = notifications.getNotification(9000);
        assertEquals(context.getString(R.string.voicecall_status_calling), calling.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ongoing flag is tested by masking flags. A notification with FLAG_ONGOING_EVENT
        // cannot be swiped away.
        assertTrue((calling.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Action order matters: index 0 is the mute toggle and index 1 ends the call.
        assertEquals(context.getString(R.string.mute), calling.actions[0].title.toString());
        assertEquals(context.getString(R.string.end_call), calling.actions[1].title.toString());

        // Muted, the same call offers unmute instead.
        manager.showCallNotification("bbmpim://conversation/c1", peer, true, 4, false);
        // Posting again under id 9000 replaces the earlier notification, so reading that id now
        // gives the unmute action.
        assertEquals(context.getString(R.string.unmute), notifications.getNotification(9000).actions[0].title.toString());
    }
}
