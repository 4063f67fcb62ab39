package com.norvanor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.d.text.ConversationText;
import com.norvanor.util.TriState;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's own start: a contact is added, a private chat with it is started the way the
 * contact screens start one, a text is sent as the conversation screen sends it, and the text is
 * read back from the conversation's message list (its last message, keyed as the screens key it).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void textSentToAContactIsReadBackFromTheConversation() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("BEEF0002").displayName("Dana"));
        CoreConnection.await(() -> model.observeContact().size() == 1);
        String contactUri = model.observeContact().get().get(0).uri;

        ListenableFuture<String> started = ConversationText.createConversationForContact(contactUri);
        CoreConnection.await(started::isDone);
        String conversationUri = started.get();
        model.sendRequest(BbmdsModel.DefaultModel.textMessage("lunch at noon?", Collections.singletonList(conversationUri)));
        CoreConnection.await(() -> model.getConversation(conversationUri).lastMessageId == 1);

        ChatConversation conversation = model.getConversation(conversationUri);
        assertEquals(TriState.YES, conversation.exists);
        assertEquals(Collections.singletonList(contactUri), conversation.participants);
        CoreConnection.await(() -> model.getMessage(ConversationText.lastPathSegment(conversationUri), 1).getExists() == TriState.YES);
        Message message = model.getMessage(ConversationText.lastPathSegment(conversationUri), conversation.lastMessageId);
        assertEquals("lunch at noon?", message.message);
        assertEquals(Message.MessageStatus.Sent, message.status);
        assertFalse(message.incoming);
    }
}
