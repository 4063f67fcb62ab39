/*
 * One test connects the core, types a subject into TeamChatSetupActivity and presses the toolbar's
 * positive button. It then follows the started ConversationActivity intent to the conversation in
 * the data model. The conversation's exists state must reach YES before subject and isConference
 * are read, since the model may not yet know the conversation when the intent is started.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.ChatConversation;
import com.norvanor.util.TriState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting a new team chat with a subject makes the conference in the core and opens its conversation. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatSetupActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void startMakesTheTeamChatWithItsSubject() {
        CoreConnection.connect();
        // As the chat list's team care menu item builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamChatSetupActivity.class);
        TeamChatSetupActivity activity = Robolectric.buildActivity(TeamChatSetupActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.edit_chat_subject)).setText("Ward 4 rota");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();

        // The conversation_uri extra is the only link from the started screen to the conference in
        // the model.
        Intent opened = CoreConnection.nextStarted(activity);
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        String uri = opened.getStringExtra("conversation_uri");
        // Reading subject before exists is YES could read an entry that has not loaded.
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(uri).exists == TriState.YES);
        ChatConversation conversation = Alaskaki.getDataModel().getConversation(uri);
        assertEquals("Ward 4 rota", conversation.subject);
        assertTrue(conversation.isConference);
        // The setup screen is also expected to finish once it has started the conversation.
        assertTrue(activity.isFinishing());
    }
}
