/*
 * Seeds the core with a peer user and a conversation in the Requested state, then checks how a
 * private chat request resolves. The first test opens the request screen, waits for the peer's
 * name and presses ignore until the conversation's exists becomes NO. The second uses no screen:
 * it sends a declined stop before the conversation's status, then the status, and waits for the
 * toast with the "you declined" reason. PEER and CONVERSATION are shared so that the
 * conversation's participant and initiator match the added user.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.util.TriState;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The private chat request, opened as a peer's request arrives, names the peer; ignoring it ends the chat in the core. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatRequestActivityTest {
    private static final String PEER = "bbmpim://user/id/6c7d8e9f";
    private static final String CONVERSATION = "bbmpim://conversation/pc4";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void namesThePeerAndIgnoreEndsTheChat() throws Exception {
        CoreConnection.connect();
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", PEER).put("displayName", "Oriel"));
        // The peer is both the sole participant and the initiator, with confirmation set and a
        // Requested payload, describing a request that came from the peer.
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION)
                .put("participants", new JSONArray().put(PEER)).put("initiatorUri", PEER).put("confirmation", true)
                .put("payload", new JSONObject().put("state", "Requested")));

        // The intent PrivateChatManager.handleConversation builds for a peer's request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatRequestActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_conversation_uri", CONVERSATION).putExtra("extra_is_incoming", true);
        PrivateChatRequestActivity activity = Robolectric.buildActivity(PrivateChatRequestActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.incomingCallDisplayName);
        // The display name is filled in asynchronously, so the label is polled before the
        // assertion.
        CoreConnection.await(() -> "Oriel".equals(name.getText().toString()));
        assertEquals("Oriel", name.getText().toString());

        activity.findViewById(R.id.ignoreCallButton).performClick();
        // Ignoring takes effect only after a round trip through the core, so the model is polled
        // until exists turns NO.
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(CONVERSATION).exists == TriState.NO);
        assertEquals(TriState.NO, Alaskaki.getDataModel().getConversation(CONVERSATION).exists);
    }

    @Test
    public void aRequestDeclinedBeforeItsStatusArrivesStillToastsWhy() throws Exception {
        Alaskaki app = CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", PEER).put("displayName", "Oriel"));
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", CONVERSATION)
                .put("participants", new JSONArray().put(PEER)).put("initiatorUri", PEER).put("confirmation", true)
                .put("payload", new JSONObject().put("state", "Requested")));
        // The contact store must hold this conversation first; otherwise the later wait for an
        // empty URI could pass at once without any reset.
        CoreConnection.await(() -> CONVERSATION.equals(model.contactStore.conversationUri.get()));

        // The request is declined before the core has told the conversation's status: the stop notice waits for
        // it, and the chat is reset meanwhile.
        model.sendRequest(ApiClient.Requests.requestListChange(Collections.singletonList(new JSONObject().put("conversationUri", CONVERSATION)
                .put("payload", new JSONObject().put("state", "Stopped").put("stopReason", "Declined"))), "conversation"));
        // Waiting for the reset before sending the status fixes the order under test: the status
        // arrives only after the chat's state is gone.
        CoreConnection.await(() -> model.contactStore.conversationUri.get().isEmpty());
        model.sendRequest(ApiClient.Requests.requestListChange(Collections.singletonList(new JSONObject().put("conversationUri", CONVERSATION)
                .put("status", true)), "conversation"));
        // Taken from the app's resources so the expected text follows whatever string the app
        // ships.
        String declined = app.getString(R.string.private_chat_stop_reason_you_declined);
        CoreConnection.await(() -> declined.equals(latestToast()));
        assertEquals(declined, latestToast());
    }

    /** The app's toasts carry their text in their own view. */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null while no toast has been shown, so the await keeps polling instead of failing on a
        // missing toast.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.view_custom_toast_label)).getText().toString();
    }
}
