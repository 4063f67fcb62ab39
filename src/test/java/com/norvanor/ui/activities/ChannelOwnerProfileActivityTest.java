/*
 * Fills in the channel owner's name and city, saves with the toolbar's positive button and waits
 * for the channelOwnerProfile global to hold both values. It then opens the screen a second time
 * to see them loaded back. Both openings go through open(), and the second depends on the global
 * written by the first, so the steps must run in this order.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel owner's profile, opened from the channels screen's menu, saves the owner's details and shows them when opened again. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOwnerProfileActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Builds and fully starts the screen with the plain intent the owner profile menu item sends,
     * and the test calls it twice.
     */
    private static ChannelOwnerProfileActivity open() {
        // The intent ChannelsMainActivity's owner profile item builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelOwnerProfileActivity.class);
        return Robolectric.buildActivity(ChannelOwnerProfileActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheOwnersDetailsAndShowsThemAgain() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        ChannelOwnerProfileActivity activity = open();
        ((TextView) activity.findViewById(R.id.channel_owner_user_name)).setText("Mara Lind");
        ((TextView) activity.findViewById(R.id.channel_owner__city)).setText("Bergen");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        // Saving finishes the screen at once, and the write to the core is checked separately
        // below.
        assertTrue(activity.isFinishing());
        // The city is stored under the address object, so waiting for that object means the save
        // has reached the model before both asserts run.
        CoreConnection.await(() -> model.getGlobal("channelOwnerProfile").getValue().optJSONObject("address") != null);
        assertEquals("Mara Lind", model.getGlobal("channelOwnerProfile").getValue().optString("name"));
        assertEquals("Bergen", model.getGlobal("channelOwnerProfile").getValue().optJSONObject("address").optString("city"));

        // The new screen reads the stored global, so its fields fill in after it opens.
        ChannelOwnerProfileActivity again = open();
        TextView city = (TextView) again.findViewById(R.id.channel_owner__city);
        // The test polls for the city because the fields fill only after the core answers, and it
        // reads the name once the city has arrived.
        CoreConnection.await(() -> "Bergen".equals(city.getText().toString()));
        assertEquals("Mara Lind", ((TextView) again.findViewById(R.id.channel_owner_user_name)).getText().toString());
        assertEquals("Bergen", city.getText().toString());
    }
}
