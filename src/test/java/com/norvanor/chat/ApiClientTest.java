/*
 * Starts a shunt host, connects a ShuntProtocolConnection to its core port and wraps it in an
 * ApiClient. Then it checks that requests sent through the client come back as entries in its
 * observable lists. setUp builds the client before calling connect, and tearDown disconnects,
 * stops the host and resets CoreService in that order.
 */
package com.norvanor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbm.ap.CoreService;
import com.bbm.ap.PlatformIds;
import com.bbm.ap.ShuntHost;
import com.norvanor.CoreConnection;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.nativeservice.ShuntProtocolConnection;
import com.norvanor.util.TriState;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The data model's side of a private chat: its requests go to the core (the shunt host stand-in)
 * and the conversation, its participant and its messages come back into the model's lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {
    private ShuntHost host;
    private ShuntProtocolConnection connection;
    private ApiClient model;

    @Before
    public void setUp() throws Exception {
        PlatformIds.start(null, "production", false);
        // The core port is not fixed here; it is read from the host after start.
        host = new ShuntHost(0, 0, 0);
        host.start();
        connection = new ShuntProtocolConnection("localhost", host.getPort(CoreService.CORE));
        // The second argument is a callback that does nothing, so results are read only from the
        // client's lists.
        model = new ApiClient(connection, item -> { });
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        host.stop();
        CoreService.reset();
    }

    /**
     * Polls until the list holds exactly the given number of items.
     */
    private void await(ObservableList<?> list, int size) throws Exception {
        CoreConnection.await(() -> list.size() == size);
    }

    @Test
    public void privateChatStartedAndTextSentIsReadBackInTheMessageList() throws Exception {
        String conv = "bbmpim://conversation/api1";
        ObservableList<ChatConversation> conversations = model.observeConversation();
        // Messages are observed through an entity key that names the message type and the
        // conversation uri.
        ObservableList<Message> messages = model.observeRequest(new EntityKey("message", conv), Message.class);

        // requestPrivate marks the chat as private; the text follows to the same conversation
        // without waiting for the chat to exist.
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "BEEF0001")).requestPrivate());
        model.sendRequest(ApiClient.Requests.textMessage("see you at six", Collections.singletonList(conv)));
        // Each list is awaited at exactly one item before any item is read.
        await(messages, 1);
        await(conversations, 1);

        ChatConversation conversation = conversations.get(0);
        assertEquals(conv, conversation.conversationUri);
        assertTrue(conversation.isPrivate);
        assertEquals(TriState.YES, conversation.exists);
        Message message = messages.get(0);
        assertEquals("see you at six", message.message);
        assertEquals(Message.MessageStatus.Sent, message.status);
        assertEquals(false, message.incoming);
    }

    @Test
    public void localUserSettingsFillTheGlobalList() throws Exception {
        // Globals arrive from the core after connect, so setupState is polled until its state is
        // YES before its value is read.
        CoreConnection.await(() -> model.getGlobal("setupState").state == TriState.YES);
        assertEquals("Success", model.getGlobal("setupState").getValue().optString("state"));
        // The local user's uri is checked by its prefix only.
        assertTrue(model.getGlobal("localUri").getData().optString("value").startsWith("bbmpim://user/"));
    }
}
