package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A joined channel's profile, opened from its chat's menu, shows the channel's name, description and PIN from the core. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheChannelFromTheCore() throws Exception {
        CoreConnection.connect();
        String uri = "bbmpim://channel/ex/C77001122";
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", uri).put("pin", "C77001122")
                .put("name", "Harbour Ferries").put("description", "Sailings and delays")
                .put("ownerUri", "bbmpim://user/id/4401").put("subscribed", true).put("accessState", true));

        // The intent ChannelActivityBase's "view channel profile" item builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class);
        intent.putExtra("bbm_channel_uri", uri);
        ChannelDetailsActivity activity = Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.channel_name);
        // The fragment's monitor reruns a second after what it waits for (the channel) arrives.
        CoreConnection.awaitRunningClock(() -> name.getText().length() > 0);

        assertEquals("Harbour Ferries", name.getText().toString());
        assertEquals("Sailings and delays", ((TextView) activity.findViewById(R.id.channel_description)).getText().toString());
        assertEquals("C77001122", ((TextView) activity.findViewById(R.id.channel_pin)).getText().toString());
        // Not the owner: no name editing, no contact editing.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_channel_name).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.channel_details_button).getVisibility());
    }
}
