package com.brarovia.bbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbm.ap.CoreService;
import com.bbm.ap.PlatformIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BbmCoreServiceTest {
    private final List<JSONObject> received = new ArrayList<>();
    private boolean ready;

    private BbmCoreService startCore() {
        PlatformIds.start(null, "production", false);
        BbmCoreService service = new BbmCoreService(RuntimeEnvironment.getApplication(), new BbmCoreService.Callbacks() {
            @Override
            public void serviceReady() {
                ready = true;
            }

            @Override
            public void msgFromService(BbmCoreService.MessageType mt, byte[] msg) {
                try {
                    received.add(new JSONObject(new String(msg, "UTF-8")));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void serviceStopped(boolean restart, String rtasFilename) {
            }
        }, RuntimeEnvironment.getApplication().getFilesDir().getPath(), null);
        assertTrue(service.startService());
        return service;
    }

    private JSONObject last(String name) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).has(name)) {
                return received.get(i).optJSONObject(name);
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        CoreService.reset();
    }

    @Test
    public void sentTextIsReadBackInTheConversationsMessageList() throws Exception {
        BbmCoreService service = startCore();
        assertTrue(ready);
        String conv = "bbmpim://conversation/abc";
        send(service, "startChat", new JSONObject().put("conversationUri", conv).put("invitee", new JSONObject().put("pin", "2A3B4C5D")));
        send(service, "textMessage", new JSONObject().put("text", "hello there").put("to", new JSONArray().put(conv)));
        received.clear();
        send(service, "requestListAll", new JSONObject().put("type", "message").put("id", conv));
        JSONArray elements = last("listChunk").getJSONArray("elements");
        assertEquals(1, elements.length());
        assertEquals("hello there", elements.getJSONObject(0).getString("message"));
        // A message's "conv" is the conversation's id, the last segment of its uri.
        assertEquals("abc", elements.getJSONObject(0).getString("conv"));
    }

    @Test
    public void matchingRequestAnswersOnlyElementsMeetingTheCriteria() throws Exception {
        BbmCoreService service = startCore();
        send(service, "contactInvitation", new JSONObject().put("pin", "11112222").put("displayName", "Ann"));
        received.clear();
        send(service, "requestListMatching", new JSONObject().put("type", "user").put("cookie", "c1")
                .put("criteria", new JSONObject().put("isContact", true)));
        assertEquals("c1", last("listElements").getString("cookie"));
        JSONArray elements = last("listChunk").getJSONArray("elements");
        assertEquals(1, elements.length());
        assertEquals("Ann", elements.getJSONObject(0).getString("displayName"));
    }

    private static void send(BbmCoreService service, String name, JSONObject payload) throws Exception {
        assertTrue(service.msgToService(BbmCoreService.MessageType.Core, new JSONObject().put(name, payload).toString().getBytes("UTF-8")));
    }
}
