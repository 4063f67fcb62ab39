/*
 * Checks that asking for a purchase manager from a fully set-up activity gives null, not an
 * exception, when no remote creator is available.
 */
package com.elvefen.android.ads.internal;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppPurchaseManagerCreatorClientTest {

    @Test
    public void withoutTheRemoteCreatorNoPurchaseManagerIsMade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(new InAppPurchaseManagerCreatorClient().createPurchaseManager(activity));
    }
}
