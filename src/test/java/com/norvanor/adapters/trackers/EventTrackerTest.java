/*
 * Tests that record events through an EventTracker whose PlentyTracker sender posts, via Retrofit,
 * to a loopback HTTP server started once for the class. The server's handler puts each request's
 * path, Ahoy-Visitor and Ahoy-Visit headers and body on a shared queue. The tests poll that queue
 * for uploads to "/events" and search the JSON array in each body for an event by name. The queue
 * is cleared before each test, and each test builds its own tracker with newTracker.
 */
package com.norvanor.adapters.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalsafen.json.JsonSettings;
import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.api.PlentyApi;
import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.norvanor.adapters.trackers.plenty.TrackerConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {
    /** One request the loopback tracking server received. */
    static final class Received {
        final String path;
        final String visitor;
        final String visit;
        final String body;

        Received(String path, String visitor, String visit, String body) {
            this.path = path;
            this.visitor = visitor;
            this.visit = visit;
            this.body = body;
        }
    }

    // One server for the class: uploads still running from an earlier test reach it too.
    private static final LinkedBlockingQueue<Received> received = new LinkedBlockingQueue<>();
    private static HttpServer server;
    private Application context;
    private PlentyApi api;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which connect() reads back for the
        // base URL. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the whole request body chunk by chunk until read reports the end of the
            // stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            received.add(new Received(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Ahoy-Visitor"),
                    exchange.getRequestHeaders().getFirst("Ahoy-Visit"), new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
            // A length of -1 sends 201 with no response body, so each upload gets an empty success
            // reply.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void connect() {
        context = RuntimeEnvironment.getApplication();
        // Drops requests that arrived before this test starts. Later uploads from earlier tests
        // can still arrive, and next() tells them apart only by path.
        received.clear();
        api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort())
                .addConverterFactory(GsonConverterFactory.create(JsonSettings.gson))
                .build()
                .create(PlentyApi.class);
    }

    private EventTracker newTracker() {
        TrackerSettings.SettingsBuilder settingsBuilder = new TrackerSettings.SettingsBuilder(context);
        settingsBuilder.trackingEnabled = true;
        // The tracker and its sender share these settings, built from a builder with tracking
        // switched on.
        TrackerSettings settings = SessionInfoFactory.create(new TrackerModule(settingsBuilder)).get();
        PlentyTracker sender = new PlentyTracker(context, EventDatabase.getInstance(context), api, settings);
        return new EventTracker(context, new TrackerConfig(), sender, settings);
    }

    private static BBMEvent event(String name, Map<String, Object> properties) {
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = name;
        builder.customProperties = properties;
        return builder.build();
    }

    /** The next upload to the given path within the wait, or null. */
    private Received next(String path, long seconds) throws InterruptedException {
        // The deadline is wall-clock time, and each poll waits only for what is left of it.
        // Requests to other paths are skipped without extending the wait. For example, with
        // seconds = 3 and a request to another path at 1 s, the loop polls for up to 2 s more.
        long deadline = System.currentTimeMillis() + seconds * 1000;
        for (long left; (left = deadline - System.currentTimeMillis()) > 0; ) {
            Received r = received.poll(left, TimeUnit.MILLISECONDS);
            if (r != null && r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    /** The event of that name in an events upload, or null. */
    private static JSONObject find(Received upload, String name) throws Exception {
        // The body must be a JSON array of objects that each have a "name". Any other body makes
        // this throw, which fails the test.
        JSONArray events = new JSONArray(upload.body);
        for (int i = 0; i < events.length(); i++) {
            if (name.equals(events.getJSONObject(i).getString("name"))) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void recordsAnEventAndUploadsItUnderItsVisit() throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("pf_error", "0");
        EventTracker tracker = newTracker();
        tracker.initialize(event("connectivity", properties));

        Received events = next("/events", 20);
        assertNotNull("no event upload", events);
        JSONObject sent = find(events, "connectivity");
        assertNotNull(sent);
        // Each uploaded event carries the same visit id that the upload sent in its Ahoy-Visit
        // header.
        assertEquals(events.visit, sent.getString("visit_id"));
        JSONObject sentProperties = sent.getJSONObject("properties");
        assertEquals("0", sentProperties.getString("pf_error"));
        // the tracker's own settings travel with every event
        assertEquals("bbm", sentProperties.getString("app_name"));

        // an uploaded event is dropped: the next flush does not send it again
        tracker.onPlentyUpdate();
        // Passes either when no upload comes within 3 s or when an upload comes without this
        // event.
        Received again = next("/events", 3);
        assertTrue(again == null || find(again, "connectivity") == null);
    }

    @Test
    public void doesNotSendAScreenViewOfZeroSeconds() throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("screen_duration", 0L);
        EventTracker tracker = newTracker();
        tracker.initialize(event("BBM::ScreenView", properties));
        tracker.onPlentyUpdate();
        // Reads uploads until 3 s pass without one, so the test also passes when nothing is
        // uploaded at all.
        for (Received upload; (upload = next("/events", 3)) != null; ) {
            assertEquals(null, find(upload, "BBM::ScreenView"));
        }
    }
}
