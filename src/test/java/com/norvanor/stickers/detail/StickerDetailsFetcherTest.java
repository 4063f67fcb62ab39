package com.norvanor.stickers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.norvanor.store.dataobjects.WebStickerPackDetails;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerDetailsFetcherTest {
    private HttpServer server;
    private StickerDetailsFetcher fetcher;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/packs/", exchange -> {
            byte[] body;
            int status = 200;
            if (exchange.getRequestURI().getPath().equals("/packs/cats")) {
                body = ("{\"id\":\"cats\",\"name\":\"Cats\",\"sku\":\"\",\"description\":\"Cats at play\","
                        + "\"artist\":{\"name\":\"Ana\"},"
                        + "\"stickers\":[{\"id\":\"s1\",\"name\":\"Sleepy\",\"hidden\":false},"
                        + "{\"id\":\"s2\",\"name\":\"Jumpy\",\"hidden\":false}]}").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        fetcher = new StickerDetailsFetcher("http://localhost:" + server.getAddress().getPort() + "/packs",
                GsonConverterFactory.create(), new OkHttpClient());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aPacksDetailsCarryItsStickers() {
        WebStickerPackDetails details = fetcher.getApi().getStickerPackDetail("cats").blockingFirst();
        assertEquals("Cats at play", details.description);
        assertEquals("Ana", details.artist.name);
        assertEquals(2, details.stickers.size());
        assertEquals(false, details.stickers.get(0).hidden);
        assertEquals("s2", details.stickers.get(1).id);
    }

    @Test
    public void anUnknownPackFailsTheFetch() {
        try {
            fetcher.getApi().getStickerPackDetail("dogs").blockingFirst();
            fail("a pack the server does not know must not load");
        } catch (HttpException e) {
            assertTrue(e.code() == 404);
        }
    }
}
