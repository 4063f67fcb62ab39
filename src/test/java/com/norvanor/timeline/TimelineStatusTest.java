/*
 * Checks that TimelineStatusDeserializer turns each object in the status array into the
 * TimelineEvent subclass named by its type field. One test goes the whole path of a request:
 * TimelineApi through Retrofit's Gson converter and RxJava2 call adapter, with an OkHttp
 * interceptor that answers every request with BODY. The other test calls Gson directly with a type
 * the deserializer does not know.
 */
package com.norvanor.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.norvanor.timeline.model.TimelineEvent;
import com.norvanor.timeline.model.TimelineResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineStatusTest {
    /**
     * Three events, one of each type, listed in descending timestamp order. The assertions expect
     * them back in the same order.
     */
    private static final String BODY = "{\"status\":["
            + "{\"type\":\"PersonalMessage\",\"timestamp\":90500,\"newData\":\"at lunch\"},"
            + "{\"type\":\"SharePhoto\",\"timestamp\":80000,\"url\":\"https://photos.test/1.jpg\",\"description\":\"the lake\"},"
            + "{\"type\":\"DisplayName\",\"timestamp\":70000,\"newData\":\"Ann B\",\"oldData\":\"Ann\"}]}";

    /**
     * The adapter is registered for TimelineEvent only. TimelineResponse itself is read by Gson's
     * default reflection, and each element of its status list goes through the deserializer.
     */
    private static Gson timelineGson() {
        // The same Gson set-up TimelineRepository gives its Retrofit.
        return new GsonBuilder().registerTypeAdapter(TimelineEvent.class, new TimelineStatusDeserializer()).create();
    }

    @Test
    public void statusesFromTheServerComeBackAsTheirOwnKinds() {
        // The server's answer is served from memory, so the request never leaves the test.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), BODY)).build()).build();
        // Retrofit requires a baseUrl that ends in a slash. The host is never contacted, because
        // the interceptor builds the response without calling chain.proceed.
        TimelineApi api = new Retrofit.Builder().baseUrl("https://timeline.test/")
                .addConverterFactory(GsonConverterFactory.create(timelineGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client).build().create(TimelineApi.class);

        // blockingGet subscribes to the Single the RxJava2 adapter returns and blocks until the
        // result is ready, so the test needs no scheduler.
        TimelineResponse response = api.getStatus(42L).blockingGet();

        assertEquals(3, response.getStatus().size());
        TimelineEvent.PersonalMessage message = (TimelineEvent.PersonalMessage) response.getStatus().get(0);
        assertEquals("at lunch", message.getNewData());
        // The timestamp comes back as a Long, so the expected value is boxed with Long.valueOf. A
        // plain 90500 would box to an Integer and would not be equal.
        assertEquals(Long.valueOf(90500), message.getTimestamp());
        TimelineEvent.SharePhoto photo = (TimelineEvent.SharePhoto) response.getStatus().get(1);
        assertEquals("https://photos.test/1.jpg", photo.getUrl());
        assertEquals("the lake", photo.getDescription());
        TimelineEvent.DisplayName name = (TimelineEvent.DisplayName) response.getStatus().get(2);
        assertEquals("Ann", name.getOldData());
        // getType returns the type string from the JSON unchanged.
        assertEquals("DisplayName", name.getType());
    }

    @Test
    public void anUnknownStatusTypeFailsTheWholeParse() {
        // If execution reaches the throw, no exception was raised. For the type Poll the
        // deserializer throws a JsonParseException whose message contains Unknown type, so the
        // whole fromJson call fails instead of skipping that element.
        try {
            timelineGson().fromJson("{\"status\":[{\"type\":\"Poll\"}]}", TimelineResponse.class);
            throw new AssertionError("expected JsonParseException");
        } catch (JsonParseException expected) {
            assertTrue(expected.getMessage().contains("Unknown type"));
        }
    }
}
