/*
 * One test connects the core, sends two contact invitations, adds a conference conversation with a
 * subject and two Active participants, then opens ViewMpcProfileActivity on that conversation. It
 * waits until both the subject and the participant count have shown before asserting them. With
 * two participants the count text is "2".
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat's profile, opened as its conversation's toolbar header opens it, shows the chat's subject and its members. */
@RunWith(RobolectricTestRunner.class)
public class ViewMpcProfileActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheSubjectAndTheMemberCount() throws Exception {
        CoreConnection.connect();
        // The pins 2A7F3C11 and 2A7F3C22 match, in lower case, the user ids of the two
        // participants added below.
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C22").displayName("Bo Lind"));
        String conv = "bbmpim://conversation/mpc1";
        // isConference is true and both message counts are zero, given as strings.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", conv).put("isConference", true)
                .put("subject", "Trip plans").put("numMessages", "0").put("numUnreadMessages", "0"));
        // Both participants are Active; these two rows are what the count of "2" is expected from.
        CoreConnection.coreAdds("participant", null,
                new JSONObject().put("conversationUri", conv).put("userUri", "bbmpim://user/id/2a7f3c11").put("state", "Active"),
                new JSONObject().put("conversationUri", conv).put("userUri", "bbmpim://user/id/2a7f3c22").put("state", "Active"));

        // The intent MpcToolbarHeader builds when the group chat's header is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewMpcProfileActivity.class);
        // MPCUri carries the uri of the conversation added above.
        intent.putExtra("MPCUri", conv);
        ViewMpcProfileActivity activity = Robolectric.buildActivity(ViewMpcProfileActivity.class, intent).setup().get();
        TextView subject = (TextView) activity.findViewById(R.id.profile_display_description);
        TextView count = (TextView) activity.findViewById(R.id.participants_num);
        // Both texts are checked in one condition, since the subject and the count can show at
        // different times.
        CoreConnection.await(() -> "2".equals(count.getText().toString()) && "Trip plans".equals(subject.getText().toString()));
        assertEquals("Trip plans", subject.getText().toString());
        assertEquals("2", count.getText().toString());
    }
}
