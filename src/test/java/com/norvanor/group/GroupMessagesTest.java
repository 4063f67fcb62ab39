package com.norvanor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norvanor.CoreConnection;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.d.text.ConversationText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A group conversation's messages: what is sent to the group's conversation comes back in the
 * conversation's range (lastMessageId, numMessages), each message keyed as the conversation
 * screen and its message adapter read it ("conversation segment|sequence id").
 * The plain Application: under Robolectric the app's start does not bind its groups store to the
 * core (its bound service never connects), so the service is joined to the stand-in directly, as
 * GroupListsTest does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupMessagesTest {
    private final GroupsCoreConnection core = new GroupsCoreConnection();
    private GroupService service;

    @Before
    public void setUp() throws Exception {
        core.open();
        service = core.service;
    }

    @After
    public void tearDown() {
        core.close();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        CoreConnection.awaitRunningClock(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void sentMessagesAreShownInTheConversationInOrder() throws Exception {
        ObservableList<Chat> conversations = service.queryGroupConversations();
        service.sendRequest(GroupService.Requests.groupCreateNew(true, "g1", "Hikers"));
        await(() -> conversations.size() == 1);
        String conversationUri = conversations.get(0).uri;

        service.sendRequest(GroupService.Requests.groupMessageSend(conversationUri, "Meet at the trailhead"));
        service.sendRequest(GroupService.Requests.groupMessageSend(conversationUri, "Bring water"));
        await(() -> "2".equals(service.getGroupConversation(conversationUri).lastMessageId));
        Chat chat = service.getGroupConversation(conversationUri);
        assertEquals(2L, chat.numMessages);

        // The range the adapter loads, lastMessageId - numMessages + 1 .. lastMessageId, holds the
        // conversation's messages under the keys it reads them by.
        String segment = ConversationText.lastPathSegment(conversationUri);
        long first = Long.parseLong(chat.lastMessageId) - chat.numMessages + 1;
        ObservableList<GroupMessage> messages = service.globalCache.observe(new EntityKey("groupMessage", conversationUri), GroupMessage.class);
        await(() -> messages.size() == 2);
        GroupMessage older = messages.get(0);
        GroupMessage newer = messages.get(1);
        assertEquals(BbmdsModel.buildMessageKey(segment, first), older.getId());
        assertEquals(BbmdsModel.buildMessageKey(segment, first + 1), newer.getId());
        assertEquals("Meet at the trailhead", older.text);
        assertEquals("Bring water", newer.text);
        assertFalse(newer.incoming);
    }
}
