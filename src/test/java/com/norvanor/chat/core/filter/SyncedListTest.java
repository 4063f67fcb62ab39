package com.norvanor.chat.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbm.ap.CoreService;
import com.bbm.ap.PlatformIds;
import com.bbm.ap.ShuntHost;
import com.norvanor.CoreConnection;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.ConversationFilter;
import com.google.common.base.Optional;
import com.norvanor.chat.core.ListRef;
import com.norvanor.chat.Message;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.nativeservice.ShuntProtocolConnection;
import com.norvanor.util.TriState;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's lists kept in step with the core: a SyncedList per list key, fed by the ListRouter
 * over a connection to the core (here the shunt connection to the core stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncedListTest {
    private ShuntHost host;
    private ShuntProtocolConnection connection;
    private MessageKeyer keyer;
    private ListRouter router;

    @Before
    public void setUp() throws Exception {
        PlatformIds.start(null, "production", false);
        host = new ShuntHost(0, 0, 0);
        host.start();
        connection = new ShuntProtocolConnection("localhost", host.getPort(CoreService.CORE));
        keyer = new MessageKeyer();
        keyer.register(new ElementFactory("conversation", Arrays.asList("conversationUri")));
        keyer.register(new ElementFactory("message", Arrays.asList("conv", "id")));
        keyer.register(new ElementFactory("participant", Arrays.asList("conversationUri", "userUri")));
        router = new ListRouter(connection, keyer);
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        host.stop();
        CoreService.reset();
    }

    private <T extends com.norvanor.chat.core.Entity> SyncedList<T> observe(EntityKey key, Class<T> elementClass) {
        SyncedList<T> list = new SyncedList<>(keyer.getFactory(key.type), key, connection, elementClass);
        router.listsByKey.put(key, list);
        return list;
    }

    private void awaitSize(SyncedList<?> list, int size) throws Exception {
        CoreConnection.await(() -> list.size() == size);
    }

    @Test
    public void privateChatAndItsTextFillTheConversationAndMessageLists() throws Exception {
        String conv = "bbmpim://conversation/list1";
        SyncedList<ChatConversation> conversations = observe(new EntityKey("conversation"), ChatConversation.class);
        SyncedList<Message> messages = observe(new EntityKey("message", conv), Message.class);

        connection.sendMessage(new com.norvanor.nativeservice.ServiceLayerMessage("startChat", new JSONObject()
                .put("conversationUri", conv).put("invitee", new JSONObject().put("pin", "CAFE0001")).put("requestPrivate", true)));
        connection.sendMessage(new com.norvanor.nativeservice.ServiceLayerMessage("textMessage", new JSONObject()
                .put("text", "hi from the list").put("to", new JSONArray().put(conv))));
        awaitSize(messages, 1);
        CoreConnection.await(() -> conversations.size() == 0 || conversations.elementAt(0).numMessages != 0);

        assertEquals(1, conversations.size());
        ChatConversation conversation = conversations.elementAt(0);
        assertEquals(conv, conversation.conversationUri);
        assertEquals(TriState.YES, conversation.exists);
        assertTrue(conversation.isPrivate);
        assertEquals(1L, conversation.numMessages);
        List<Message> held = messages.toList();
        assertEquals("hi from the list", held.get(0).message);
        // a message names its conversation by the conversation uri's last path segment, as the app keys it
        assertEquals("list1", held.get(0).conversationId);
    }

    @Test
    public void removedElementLeavesTheListAndUnknownKeysReadAsMissing() throws Exception {
        String conv = "bbmpim://conversation/list2";
        SyncedList<ChatConversation> conversations = observe(new EntityKey("conversation"), ChatConversation.class);
        connection.sendMessage(new com.norvanor.nativeservice.ServiceLayerMessage("startChat", new JSONObject()
                .put("conversationUri", conv).put("invitee", new JSONObject().put("pin", "CAFE0002"))));
        awaitSize(conversations, 1);
        connection.sendMessage(new com.norvanor.nativeservice.ServiceLayerMessage("stopConversation", new JSONObject()
                .put("conversationUri", conv).put("action", "Leave")));
        awaitSize(conversations, 0);

        assertEquals(0, conversations.size());
        assertEquals(TriState.NO, conversations.getByKey(conv).exists);
    }

    @Test
    public void filteredListHoldsOnlyTheParticipantsOfItsConversation() throws Exception {
        String first = "bbmpim://conversation/f1";
        String second = "bbmpim://conversation/f2";
        connection.sendMessage(new com.norvanor.nativeservice.ServiceLayerMessage("startChat", new JSONObject()
                .put("conversationUri", first).put("invitee", new JSONObject().put("pin", "FEED0001"))));
        connection.sendMessage(new com.norvanor.nativeservice.ServiceLayerMessage("startChat", new JSONObject()
                .put("conversationUri", second).put("invitee", new JSONObject().put("pin", "FEED0002"))));
        EntityKey key = new EntityKey("participant");
        ConversationFilter filter = new ConversationFilter().setConversationUriFilter(second);
        SyncedList<Conversation> participants = new SyncedList<>(keyer.getFactory("participant"), key, connection,
                Conversation.class, Optional.of(filter));
        router.register(new ListRef(key, filter), participants);
        awaitSize(participants, 1);

        assertEquals(1, participants.size());
        assertEquals(second, participants.elementAt(0).conversationUri);
        assertEquals("bbmpim://user/id/feed0002", participants.elementAt(0).userUri);
    }
}
