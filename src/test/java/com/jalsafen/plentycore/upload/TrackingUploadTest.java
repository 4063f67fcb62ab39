/*
 * Runs a loopback HTTP server that records each request as "path visit-header body" and replies
 * with a status the test can change. A Retrofit client is pointed at that server, and the app's
 * event database supplies the data. The first test stores an event and a visit, sends the visit
 * and flushes the events, then checks both requests, checks that the visit is marked as sent, and
 * checks that a second flush sends nothing. The second test checks that events with an empty name
 * or empty properties are refused, and that a batch rejected with 500 stays stored and is sent
 * again first.
 */
package com.jalsafen.plentycore.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jalsafen.json.JsonSettings;
import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.api.PlentyApi;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingUploadTest {

    /**
     * Started before each test and stopped after it, on a port the system picks.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, so the list has to be
     * thread-safe.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * volatile so that a status the test sets is seen by the handler thread on the next request.
     */
    private volatile int status = 200;
    private PlentyApi api;
    private EventDatabase database;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress() to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole request body; the loop ends once read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            received.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Ahoy-Visit")
                    + " " + new String(body.toByteArray(), StandardCharsets.UTF_8));
            // A length of -1 means the reply has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        api = new Retrofit.Builder()
                .baseUrl("http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create(JsonSettings.gson))
                .build().create(PlentyApi.class);
        database = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void storedEventsAndTheVisitAreUploaded() throws Exception {
        // get() waits for the asynchronous insert and returns the new event's id.
        String id = database.trackEvent("chat_opened", "{\"tab\":\"chats\"}").get();
        String visitId = database.recordVisitAsync().get().visitId;
        // A second call reports the visit as not yet sent, since nothing has been uploaded so far.
        assertFalse(database.recordVisitAsync().get().alreadySent);

        TrackingUploader.sendVisit(RuntimeEnvironment.getApplication(), database, api).get();
        // A batch size of 1000 carries the single stored event in one request.
        TrackingUploader.flush(database, api, 1000).get();

        assertEquals(2, received.size());
        // The visit id travels in the visit header of both requests, which ties the events to the
        // visit posted first.
        assertTrue(received.get(0).startsWith("/ahoy/visits " + visitId + " {\"platform\":\"app-android\""));
        assertTrue(received.get(1), received.get(1).startsWith("/events " + visitId + " [{\"id\":\"" + id + "\""));
        assertTrue(received.get(1).contains("\"name\":\"chat_opened\",\"properties\":{\"tab\":\"chats\"}"));
        assertTrue(database.recordVisitAsync().get().alreadySent);

        TrackingUploader.flush(database, api, 1000).get();
        assertEquals("sent events are not sent again", 2, received.size());
    }

    @Test
    public void emptyEventsAreNotStoredAndFailedBatchesStay() throws Exception {
        // Uploads whatever is already stored so that the counts below cover only this test's
        // events.
        TrackingUploader.flush(database, api, 1000).get();
        received.clear();
        // Neither an empty name nor empty properties is stored; both calls return no id.
        assertEquals("", database.trackEvent("", "{\"a\":1}").get());
        assertEquals("", database.trackEvent("x", "{}").get());
        database.trackEvent("first", "{\"n\":1}").get();
        database.trackEvent("second", "{\"n\":2}").get();

        status = 500;
        try {
            // With a batch size of 1, "first" is sent alone. The 500 reply fails the future with
            // an ExecutionException and the event stays stored.
            TrackingUploader.flush(database, api, 1).get();
            fail("a 500 reply must fail the upload");
        } catch (ExecutionException expected) {
        }
        status = 200;
        // Still with batches of one, this flush sends "first" again and then "second", making
        // three requests in all.
        TrackingUploader.flush(database, api, 1).get();

        assertEquals(3, received.size());
        assertTrue(received.get(0).contains("\"name\":\"first\""));
        assertTrue("the failed batch is sent again", received.get(1).contains("\"name\":\"first\""));
        assertTrue(received.get(2).contains("\"name\":\"second\""));
    }
}
