/*
 * Builds the confirmation screen from the extras the details fragment sends: app id, display name
 * and no update after purchase. It waits for the fragment's view, then checks the title and the
 * subscribe label. The buy click is checked in two ways: by draining every intent the activity
 * started and requiring that none targets AppDetailsActivity, and by the screen finishing.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subscription confirmation, opened after the no-ads subscription's purchase, names it and offers to subscribe. */
@RunWith(RobolectricTestRunner.class)
public class AppSubscriptionConfirmationActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void unpaidSubscriptionOffersToSubscribeAndCloses() throws Exception {
        // No data is seeded, but the core connection is still opened; tearDown closes it.
        CoreConnection.connect();
        // The intent AppDetailsFragment.openSubscriptionConfirmation builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSubscriptionConfirmationActivity.class)
                .putExtra("app_id", "no_ads").putExtra("app_name", "Ad-free chats").putExtra("appUpdateAfterPurchase", false);
        AppSubscriptionConfirmationActivity activity = Robolectric.buildActivity(AppSubscriptionConfirmationActivity.class, intent).setup().get();
        // Polls until the activity's fragment has a view, before the title and button are looked
        // up in it.
        CoreConnection.await(() -> activity.fragment.getView() != null);

        assertEquals("Ad-free chats", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        Button buy = (Button) activity.findViewById(R.id.app_buy);
        // Compared with the string resource, not a literal, so the check follows the current
        // locale's text.
        assertEquals(activity.getString(R.string.app_store_details_screen_subscribe_button), buy.getText().toString());

        // With no subscription known, subscribing opens no purchase and the screen closes.
        buy.performClick();
        // getNextStartedActivity removes and returns the next queued intent, null once empty, so
        // this loop drains the queue and checks each one.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            assertNotEquals(new ComponentName(activity, AppDetailsActivity.class), started.getComponent());
        }
        assertTrue(activity.isFinishing());
    }
}
