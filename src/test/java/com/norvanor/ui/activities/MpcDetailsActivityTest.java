/*
 * Adds two contacts by invitation, then puts a conference conversation and both users, as active
 * participants, into the core. It opens the group chat details screen for that conversation. The
 * member list must show both names. The invite-more menu item must start SelectContactActivity
 * with both member uris in the excluded-contacts extra. The test waits for both users to become
 * contacts before the conversation is added.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat's members, opened as its profile's "view more" opens them, list the members and invite others past them. */
@RunWith(RobolectricTestRunner.class)
public class MpcDetailsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheMembersAndInvitesOthersWithoutThem() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C22").displayName("Bo Lind"));
        CoreConnection.await(() -> Alaskaki.getDataModel().getUser("bbmpim://user/id/2a7f3c22").contact
                && Alaskaki.getDataModel().getUser("bbmpim://user/id/2a7f3c11").contact);
        String conv = "bbmpim://conversation/mpc1";
        // A conversation with isConference true and a subject, with no messages and nothing
        // unread.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", conv).put("isConference", true)
                .put("subject", "Trip plans").put("numMessages", "0").put("numUnreadMessages", "0"));
        // Both participants are Active, and these are the two uris the picker is later expected to
        // exclude.
        CoreConnection.coreAdds("participant", null,
                new JSONObject().put("conversationUri", conv).put("userUri", "bbmpim://user/id/2a7f3c11").put("state", "Active"),
                new JSONObject().put("conversationUri", conv).put("userUri", "bbmpim://user/id/2a7f3c22").put("state", "Active"));

        // The intent ViewMpcProfileActivity's "view more" builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpcDetailsActivity.class);
        intent.putExtra("MPCUri", conv);
        MpcDetailsActivity activity = Robolectric.buildActivity(MpcDetailsActivity.class, intent).setup().get();
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.participant_list);
        // containsAll lets the list show other texts beside the two names.
        CoreConnection.await(() -> GroupScreens.shownTexts(members).containsAll(Arrays.asList("Ann Berg", "Bo Lind")));
        assertTrue(GroupScreens.shownTexts(members).containsAll(Arrays.asList("Ann Berg", "Bo Lind")));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.bbm_invitemore));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), picker.getComponent().getClassName());
        // Both sides are turned into sets, so the order of the uris in the extra does not matter.
        assertEquals(new HashSet<>(Arrays.asList("bbmpim://user/id/2a7f3c11", "bbmpim://user/id/2a7f3c22")),
                new HashSet<>(picker.getStringArrayListExtra("com.norvanor.excludedcontacts")));
    }
}
