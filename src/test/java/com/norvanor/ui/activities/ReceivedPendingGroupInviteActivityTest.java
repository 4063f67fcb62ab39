/*
 * Exercises the group invite screen against the groups core. Each test first sends a contact
 * invitation for the inviter. It then writes groupInvitation elements straight into CoreService's
 * GROUPS channel as a UTF-8 JSON requestListAdd message and waits until the UI models report each
 * invitation. The screen opens with only the invite id. The test moves the main looper's clock
 * forward in 200 ms steps until the group name shows. Accepting through the menu must leave
 * exactly one group and a finishing screen. The second test checks that a screen sent to the
 * background still accepts its own invite after another invite's screen has come and gone.
 */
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
import org.robolectric.android.controller.ActivityController;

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
        // The inviter's pin, lower-cased, is what ends inviterUri below ("2a7f3c11"), so the
        // invitation names a sender the chat model already has.
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        // An invitation from Ann reaches the groups core.
        JSONObject invite = new JSONObject().put("invitationId", "inv1").put("groupUri", "bbgroup://group/climbers")
                .put("groupName", "Climbers").put("inviterUri", "bbmpim://user/id/2a7f3c11").put("sortKey", 1700000000L);
        // The message is one JSON object whose requestListAdd key holds the list type and an
        // elements array, sent as UTF-8 bytes. sortKey goes in as a long.
        CoreService.getInstance().msgToService(CoreService.GROUPS, new JSONObject().put("requestListAdd",
                new JSONObject().put("type", "groupInvitation").put("elements", new JSONArray().put(invite))).toString().getBytes(StandardCharsets.UTF_8));
        // The invitation reaches the UI models asynchronously; only TriState.YES ends the wait.
        CoreConnection.await(() -> Alaskaki.getUiModels().getGroupInvitation("inv1").exists == TriState.YES);

        // The intent InviteListAdapter builds for a received group invite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivedPendingGroupInviteActivity.class);
        // The intent carries nothing but the invite id, so the group name the screen shows has to
        // come from the invitation record in the models.
        intent.putExtra("invite_id", "inv1");
        ReceivedPendingGroupInviteActivity activity = Robolectric.buildActivity(ReceivedPendingGroupInviteActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.received_pending_name);
        // The screen's invite monitor reruns a second after a change: the clock runs on while waiting.
        CoreConnection.await(() -> {
            // Each poll advances the main looper's clock by 200 ms and runs what falls due, so
            // five polls move the clock one second. Without this, a delayed task would never come
            // due under the paused looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Climbers".equals(name.getText().toString());
        });
        assertEquals("Climbers", name.getText().toString());

        // The group list is observed before accepting, so its size reflects the join that follows.
        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        // clickMenuItem returns whether the item was handled, so a missing accept item fails here
        // instead of as a timeout below.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.accept_pending_invite));
        // The join and the finishing both happen after the click returns, so one wait covers both.
        CoreConnection.await(() -> groups.size() == 1 && activity.isFinishing());
        // The joined group's name and uri are the ones the invitation carried.
        assertEquals("Climbers", groups.get(0).name);
        assertEquals("bbgroup://group/climbers", groups.get(0).uri);
        assertTrue(activity.isFinishing());
    }

    /** Back on a first invite's screen after a second invite's, accepting joins the first invite's group. */
    @Test
    public void aFirstInvitesScreenAcceptsItsOwnInviteAfterASecondWasOpened() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        // Two invitations from the same inviter, with different ids, groups and sort keys, go in
        // one message so both arrive together.
        JSONArray invites = new JSONArray()
                .put(new JSONObject().put("invitationId", "inv1").put("groupUri", "bbgroup://group/climbers")
                        .put("groupName", "Climbers").put("inviterUri", "bbmpim://user/id/2a7f3c11").put("sortKey", 1700000000L))
                .put(new JSONObject().put("invitationId", "inv2").put("groupUri", "bbgroup://group/sailors")
                        .put("groupName", "Sailors").put("inviterUri", "bbmpim://user/id/2a7f3c11").put("sortKey", 1700000100L));
        CoreService.getInstance().msgToService(CoreService.GROUPS, new JSONObject().put("requestListAdd",
                new JSONObject().put("type", "groupInvitation").put("elements", invites)).toString().getBytes(StandardCharsets.UTF_8));
        CoreConnection.await(() -> Alaskaki.getUiModels().getGroupInvitation("inv1").exists == TriState.YES
                && Alaskaki.getUiModels().getGroupInvitation("inv2").exists == TriState.YES);

        // The first screen is paused and stopped but not destroyed, as when another screen covers
        // it.
        ActivityController<ReceivedPendingGroupInviteActivity> first = openInvite("inv1", "Climbers");
        first.pause().stop();
        // The second screen is fully opened on inv2, shown with "Sailors", then destroyed.
        ActivityController<ReceivedPendingGroupInviteActivity> second = openInvite("inv2", "Sailors");
        second.pause().stop().destroy();
        // The first screen comes back through restart without a new intent. Accepting must
        // therefore still act on inv1, which is why the group expected below is "Climbers" and not
        // "Sailors".
        first.restart().start().resume();

        ObservableList<GroupSettings> groups = Alaskaki.getUiModels().queryGroups();
        assertTrue(shadowOf(first.get()).clickMenuItem(R.id.accept_pending_invite));
        CoreConnection.await(() -> groups.size() == 1 && first.get().isFinishing());
        assertEquals("Climbers", groups.get(0).name);
    }

    /** The screen opened by the intent InviteListAdapter builds, once it shows the invite's group. */
    private static ActivityController<ReceivedPendingGroupInviteActivity> openInvite(String inviteId, String groupName) {
        // The intent carries only the invite id under "invite_id".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivedPendingGroupInviteActivity.class);
        intent.putExtra("invite_id", inviteId);
        // The controller is returned rather than the activity so callers can drive the screen's
        // lifecycle afterwards.
        ActivityController<ReceivedPendingGroupInviteActivity> controller =
                Robolectric.buildActivity(ReceivedPendingGroupInviteActivity.class, intent).setup();
        TextView name = (TextView) controller.get().findViewById(R.id.received_pending_name);
        // The same clock-advancing poll as in the first test. Returning means the screen shows
        // this invite's group name.
        CoreConnection.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return groupName.equals(name.getText().toString());
        });
        return controller;
    }
}
