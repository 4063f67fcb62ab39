/*
 * The test connects, adds two contacts by PIN, and waits until the data model marks both users as
 * contacts. It then hands the core a group conversation with both as active participants. It sends
 * a text to that conversation and waits until the text is stored as message 1 of "mpc1". It opens
 * the status screen with the message id and conversation id as extras, and waits until both
 * members' names and the message text show before asserting.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat message's status, opened as Passphrases.openMessageStatus opens it, shows the message and each member it went to. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceMessageStatusActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheMessageAndEachMembersStatus() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C22").displayName("Bo Lind"));
        CoreConnection.await(() -> model.getUser("bbmpim://user/id/2a7f3c11").contact && model.getUser("bbmpim://user/id/2a7f3c22").contact);
        // Its last path segment, "mpc1", is the id passed to getMessage and put in the intent
        // below.
        String conv = "bbmpim://conversation/mpc1";
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", conv).put("isConference", true)
                .put("subject", "Trip plans").put("numMessages", "0").put("numUnreadMessages", "0"));
        // Both members are Active, so both are expected in the status list.
        CoreConnection.coreAdds("participant", null,
                new JSONObject().put("conversationUri", conv).put("userUri", "bbmpim://user/id/2a7f3c11").put("state", "Active"),
                new JSONObject().put("conversationUri", conv).put("userUri", "bbmpim://user/id/2a7f3c22").put("state", "Active"));
        model.sendRequest(BbmdsModel.DefaultModel.textMessage("Bus leaves at nine", Collections.singletonList(conv)));
        // The conversation starts with numMessages "0", so the sent text is expected as message 1.
        CoreConnection.await(() -> "Bus leaves at nine".equals(model.getMessage("mpc1", 1).message));

        // The intent Passphrases.openMessageStatus builds for an outgoing message of a group chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMessageStatusActivity.class);
        // The same flag the opening code sets.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.norvanor.ui.healthcare.MESSAGE_ID", 1L);
        // The extra holds the id "mpc1", not the full conversation uri.
        intent.putExtra("com.norvanor.ui.healthcare.CONVERSATION_URI", "mpc1");
        ConferenceMessageStatusActivity activity = Robolectric.buildActivity(ConferenceMessageStatusActivity.class, intent).setup().get();
        TextView message = (TextView) activity.findViewById(R.id.conference_message);
        RecyclerView statuses = (RecyclerView) activity.findViewById(R.id.conference_message_status_list);
        // Waits on both the names and the message text, as either may show first.
        CoreConnection.await(() -> GroupScreens.shownTexts(statuses).containsAll(Arrays.asList("Ann Berg", "Bo Lind"))
                && message.getText().toString().contains("Bus leaves at nine"));
        assertTrue(message.getText().toString().contains("Bus leaves at nine"));
        assertTrue(GroupScreens.shownTexts(statuses).containsAll(Arrays.asList("Ann Berg", "Bo Lind")));
    }
}
