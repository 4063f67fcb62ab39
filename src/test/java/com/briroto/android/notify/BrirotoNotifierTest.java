/*
 * Sends session events to the notifier, which is bound to a bare Service, and checks the
 * notifications Robolectric records. A timed share that is in the session and announced by an
 * event shows one remaining-time notification; its title and ticker give the minutes and seconds
 * left. Idling the main looper past the share's end removes that notification. A share that has
 * already ended shows nothing, and two received invitations leave only the later sender's
 * notification. setUp builds a new service, session and notifier before each test, so no
 * notification carries over from one test to the next.
 */
package com.briroto.android.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.briroto.android.core.Briroto;
import com.briroto.android.core.InvitationEvent;
import com.briroto.android.hal.BrirotoPlatformUtils;
import com.briroto.android.lib.BrirotoApp;
import com.norvanor.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The location-sharing kit's clock (System.currentTimeMillis in its session and shares) is put on Robolectric's
 * clock by instrumenting the kit's package, so a share runs out as the looper's time moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.briroto.android.core")
public class BrirotoNotifierTest
{
    /**
     * The smallest concrete Service the notifier can be initialised with. It returns no binder
     * because nothing binds to it here.
     */
    public static class ShareService extends Service
    {
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }
    }

    private Service service;
    private BrirotoApp session;
    private BrirotoNotifier notifier;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp()
    {
        // create() runs onCreate, which gives the service a context that can reach system services
        // such as the notification manager.
        service = Robolectric.buildService(ShareService.class).create().get();
        session = new BrirotoApp(new BrirotoPlatformUtils(R.drawable.notification_received));
        notifier = new BrirotoNotifier();
        // init must run before any onEvent call, because it hands the notifier the service and the
        // session whose shares it reads.
        notifier.init(service, session);
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aTimedShareShowsItsTimeLeftUntilTheTimerEndsIt() throws Exception
    {
        // The share ends 1500 ms after the session's clock. It outlasts the one-second idle below
        // and has ended after the further two seconds, 3000 ms in all.
        Briroto share = new Briroto(session.getTime() + 1500);
        // The share is added to the session's collection as well as passed to onEvent.
        session.getBrirotoCollection().getGlympses().add(share);

        // A share added to the session: the remaining-time notification appears.
        notifier.onEvent(session, 1, 0x20000, share);
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("0 watching, 0 keeping",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second on, the share still runs and stays notified.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, notifications.size());

        // Once the share's time has run out, the countdown's end takes the notification away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Three seconds of idling in total is longer than the 1.5 s the share had, so the end of
        // the countdown cancels the notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void theRemainingTimeNotificationTitleShowsTheTimeLeft()
    {
        // 600_000 ms is ten minutes, which the title shows as "10:00".
        Briroto share = new Briroto(session.getTime() + 600_000);
        session.getBrirotoCollection().getGlympses().add(share);

        notifier.onEvent(session, 1, 0x20000, share);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Sharing location: 10:00 left",
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The ticker text carries the same string as the title.
        assertEquals("Sharing location: 10:00 left", shown.tickerText.toString());
    }

    @Test
    public void aShareWithNoTimeLeftShowsNothing()
    {
        // The end is one millisecond in the past, so no time is left when the event arrives.
        Briroto share = new Briroto(session.getTime() - 1);
        session.getBrirotoCollection().getGlympses().add(share);

        notifier.onEvent(session, 1, 0x80, share);
        assertEquals(0, notifications.size());
    }

    @Test
    public void onlyTheLatestReceivedShareStaysNotified()
    {
        // The same event code is sent twice with different senders. The second notification
        // replaces the first instead of being added beside it.
        notifier.onEvent(session, 131074, 0x80, new InvitationEvent(new InvitationEvent.Sender("Ann"), null));
        notifier.onEvent(session, 131074, 0x80, new InvitationEvent(new InvitationEvent.Sender("Bob"), null));

        assertEquals(1, notifications.size());
        assertEquals("Bob", notifications.getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
