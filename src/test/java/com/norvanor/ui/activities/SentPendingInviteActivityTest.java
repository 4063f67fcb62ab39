package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sent invite, opened as the contact actions open a pending invite the user sent, names the invited user. */
@RunWith(RobolectricTestRunner.class)
public class SentPendingInviteActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void namesTheInvitedUser() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String inviteeUri = "bbmpim://user/id/c0ffee02";
        // The core's record of an invite the user sent, still waiting for its answer.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject()
                .put("uri", inviteeUri).put("displayName", "Lena Holm").put("pins", new org.json.JSONArray().put("C0FFEE02"))), "user"));
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject()
                .put("id", "invite-2").put("userUri", inviteeUri).put("incoming", false)), "pendingContact"));

        // The intent ContactActions builds for a sent invite.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SentPendingInviteActivity.class);
        intent.putExtra("pending_contact_id", "invite-2");
        SentPendingInviteActivity activity = Robolectric.buildActivity(SentPendingInviteActivity.class, intent).setup().get();
        TextView invitee = (TextView) activity.findViewById(R.id.sent_pending_invitee);
        CoreConnection.await(() -> "Lena Holm".equals(invitee.getText().toString()));
        assertEquals("Lena Holm", invitee.getText().toString());
    }
}
