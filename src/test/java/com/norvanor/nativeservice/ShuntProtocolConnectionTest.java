/*
 * Runs a ShuntProtocolConnection against a ShuntHost started in the same process, sending
 * service-layer messages and waiting for the core's replies. setUp starts PlatformIds and the
 * host, points the connection at the host's CORE port, adds the consumer and connects. Each
 * message received goes into a shared list that await scans. tearDown disconnects, stops the host
 * and resets CoreService, so each test meets a fresh core. Each test sends startChat, then
 * textMessage, then its query, so the query comes after the chat and text it looks for.
 */
package com.norvanor.nativeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bbm.ap.CoreService;
import com.bbm.ap.PlatformIds;
import com.bbm.ap.ShuntHost;
import com.norvanor.CoreConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShuntProtocolConnectionTest {
    private ShuntHost host;
    private ShuntProtocolConnection connection;
    /**
     * Filled by the consumer and read by await; it is never cleared during a test, so every scan
     * sees all messages received so far.
     */
    private final List<ServiceLayerMessage> received = new ArrayList<>();
    /**
     * Added in setUp; it ignores closing and records each message in arrival order.
     */
    private final ConsumerListener consumer = new ConsumerListener() {
        @Override
        public void onClosed() {
        }

        @Override
        public void onMessage(ServiceLayerMessage message) {
            received.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        PlatformIds.start(null, "production", false);
        host = new ShuntHost(0, 0, 0);
        host.start();
        // The port is read from the host after host.start(), for the CoreService.CORE service.
        connection = new ShuntProtocolConnection("localhost", host.getPort(CoreService.CORE));
        connection.addConsumer(consumer);
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        host.stop();
        CoreService.reset();
    }

    /**
     * Polls for a message of the given type whose payload text contains text, where null accepts
     * any payload. Each round hands giveUpAfter the round count and a label, idles the main
     * looper, scans everything received and then sleeps 20 ms. Apart from returning a match, only
     * giveUpAfter or an interrupt can end the loop.
     */
    private ServiceLayerMessage await(String type, String text) throws InterruptedException {
        for (int i = 0; ; i++) {
            CoreConnection.giveUpAfter(i, type + " " + text);
            // Runs the tasks queued on the Robolectric main looper before the list is scanned.
            shadowOf(Looper.getMainLooper()).idle();
            for (ServiceLayerMessage m : received) {
                // Matching is done on payload.toString(), so the text may sit in any field of the
                // JSON, such as the cookie c-7 of a search result.
                if (m.type.equals(type) && (text == null || m.payload.toString().contains(text))) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void textSentOverTheShuntIsReadBackFromTheCore() throws Exception {
        String conv = "bbmpim://conversation/shunt1";
        // The chat is started with an invitee pin before any text is sent; the text names the
        // conversation through a "to" array holding its uri.
        connection.sendMessage(new ServiceLayerMessage("startChat", new JSONObject().put("conversationUri", conv)
                .put("invitee", new JSONObject().put("pin", "ABCD1234"))));
        connection.sendMessage(new ServiceLayerMessage("textMessage", new JSONObject().put("text", "over the wire")
                .put("to", new JSONArray().put(conv))));
        // Asks for all messages of the conversation by its full uri; the answer arrives as a
        // listChunk, which is awaited by the text sent above.
        connection.sendMessage(new ServiceLayerMessage("requestListAll", new JSONObject().put("type", "message").put("id", conv)));
        ServiceLayerMessage chunk = await("listChunk", "over the wire");
        assertNotNull(chunk);
        // a message names its conversation by the conversation uri's last path segment, as the app keys it
        assertEquals("shunt1", chunk.payload.getJSONArray("elements").getJSONObject(0).getString("conv"));
        // The connection is still CONNECTED after the whole exchange.
        assertEquals(ConnectionState.CONNECTED, connection.getState());
    }

    @Test
    public void searchFindsAMessageByItsText() throws Exception {
        String conv = "bbmpim://conversation/shunt2";
        connection.sendMessage(new ServiceLayerMessage("startChat", new JSONObject().put("conversationUri", conv)
                .put("invitee", new JSONObject().put("pin", "ABCD9999"))));
        connection.sendMessage(new ServiceLayerMessage("textMessage", new JSONObject().put("text", "Lunch at noon?")
                .put("to", new JSONArray().put(conv))));
        // The search text is upper case while the sent text is "Lunch at noon?", so the test
        // expects a match regardless of case; the cookie c-7 is what await finds the result by.
        connection.sendMessage(new ServiceLayerMessage("search", new JSONObject().put("cookie", "c-7").put("text", "LUNCH")));
        ServiceLayerMessage result = await("searchResult", "c-7");
        assertNotNull(result);
        JSONArray elements = result.payload.getJSONArray("elements");
        // Exactly one element, the conversation holding that text.
        assertEquals(1, elements.length());
        assertEquals(conv, elements.getJSONObject(0).getString("conversationUri"));
    }
}
