package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.ApiClient;
import com.norvanor.group.GroupSettings;
import com.norvanor.util.TriState;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received group invite, opened as the invites list opens it, shows the group and accepting joins it. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedPendingGroupInviteActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheGroupAndAcceptingJoinsIt() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        // An invitation from Ann reaches the groups core.
        JSONObject invite = new JSONObject().put("invitationId", "inv1").put("groupUri", "bbgroup://group/climbers")
                .put("groupName", "Climbers").put("inviterUri", "bbmpim://user/id/2a7f3c11").put("sortKey", 1700000000L);
        CoreService.getInstance().msgToService(CoreService.GROUPS, new JSONObject().put("requestListAdd",
                new JSONObject().put("type", "groupInvitation").put("elements", new JSONArray().put(invite))).toString().getBytes(StandardCharsets.UTF_8));
        CoreConnection.await(() -> Alaskaki.getUiModels().getGroupInvitation("inv1").exists == TriState.YES);

        // The intent InviteListAdapter builds for a received group invite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivedPendingGroupInviteActivity.class);
        intent.putExtra("invite_id", "inv1");
        ReceivedPendingGroupInviteActivity activity = Robolectric.buildActivity(ReceivedPendingGroupInviteActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.received_pending_name);
        // The screen's invite monitor reruns a second after a change: the clock runs on while waiting.
        CoreConnection.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Climbers".equals(name.getText().toString());
        });
        assertEquals("Climbers", name.getText().toString());

        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.accept_pending_invite));
        CoreConnection.await(() -> groups.size() == 1 && activity.isFinishing());
        assertEquals("Climbers", groups.get(0).name);
        assertEquals("bbgroup://group/climbers", groups.get(0).uri);
        assertTrue(activity.isFinishing());
    }
}
