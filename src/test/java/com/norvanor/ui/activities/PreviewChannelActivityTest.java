package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.util.ChannelUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A channel's preview, opened from the channel search, shows the channel and its join button joins it and opens its posts. */
@RunWith(RobolectricTestRunner.class)
public class PreviewChannelActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
        ReflectionHelpers.setStaticField(ChannelUtil.class, "joinInProgress", false);
    }

    @Test
    public void showsTheChannelAndJoinsIt() throws Exception {
        CoreConnection.connect();
        // The core's channels service is on (else joining first asks the date of birth).
        Alaskaki.getDataModel().sendGlobalProperty("channelsState", new JSONObject().put("state", "Enabled"));
        String uri = "bbmpim://channel/ex/C66600022";
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", uri).put("pin", "C66600022")
                .put("name", "Mountain Rail").put("description", "Timetables and closures")
                .put("ownerUri", "bbmpim://user/id/4402").put("accessState", true));

        // The intent SearchResultsChannelsActivity builds for a channel not joined.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewChannelActivity.class);
        intent.putExtra("bbm_channel_uri", uri);
        intent.putExtra("com.norvanor.ui.activities.PreviewChannelActivity.join_reason", ApiClient.Requests.ChannelSubscribe.Reason.Search);
        PreviewChannelActivity activity = Robolectric.buildActivity(PreviewChannelActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.channel_name);
        CoreConnection.await(() -> name.getText().length() > 0);
        assertEquals("Mountain Rail", name.getText().toString());
        assertEquals("Timetables and closures", ((TextView) activity.findViewById(R.id.channel_description)).getText().toString());

        activity.findViewById(R.id.join_button).performClick();
        // The screen finishes on the join's answer; the channel's change may reach the model just after.
        CoreConnection.await(() -> activity.isFinishing() && Alaskaki.getDataModel().getChannel(uri).subscribed);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSubscribedChannelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getStringExtra("bbm_channel_uri"));
    }
}
