/*
 * Checks under Robolectric that a receive intent for this package resolves to
 * BbmGcmListenerService, and that starting it with no one signed in posts notification 9003 and
 * records an unauthorized time no earlier than the push.
 */
package com.norvanor.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushListenerTest {

    /** A pushed new-message notice while nobody is signed in: the app shows its sign-in reminder. */
    @Test
    public void aPushedMessageReachesTheAppAndAsksForSignInWhenSignedOut() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked first, so the later non-null check can only pass because of the service run
        // below.
        assertNull(shadowOf(notifications).getNotification(9003));

        // the intent push delivery sends: the manifest names the listener for RECEIVE
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE);
        // Limiting the intent to the app's package makes resolveService answer from this app's
        // manifest.
        push.setPackage(app.getPackageName());
        assertEquals(BbmGcmListenerService.class.getName(),
                app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        push.putExtra("from", "YOUR_BBM_GCM_SENDER_ID");
        push.putExtra("mID", "m-1");
        // Taken before the service starts, so any unauthorized time recorded during the run is at
        // least this value.
        long before = System.currentTimeMillis();
        Robolectric.buildService(BbmGcmListenerService.class, push).create().startCommand(0, 1);
        // Runs work the service posted to the main looper before the checks read its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the sign-in reminder is shown", shadowOf(notifications).getNotification(9003));
        assertTrue(GcmTokens.getLastUnauthorizedTime(app) >= before);
    }
}
