package com.norvanor.stickers.search;

import static org.junit.Assert.assertEquals;

import com.norvanor.ui.flux.Store;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.converter.gson.GsonConverterFactory;

/** Search finds packs by name: the presenter asks the store server and the reducer shows its packs. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackSearchTest {
    private static final Executor INLINE = Runnable::run;
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void searchFindsPacksByName() throws Exception {
        final List<String> queries = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/sticker_packs/search", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = "{\"stickerpacks\":[{\"id\":\"p1\",\"name\":\"Cats\",\"sku\":\"cats\",\"licenseType\":\"\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        StickerPackSearchFetcher fetcher = new StickerPackSearchFetcher(
                "http://localhost:" + server.getAddress().getPort(), GsonConverterFactory.create(), new OkHttpClient());
        Store<StickerPackSearchState, StickerPackSearchAction> store =
                new Store<>(new StickerPackSearchState(), new StickerPackSearchReducer(), INLINE);
        StickerPackSearchPresenter presenter = new StickerPackSearchPresenter(fetcher, store, Schedulers.trampoline());

        presenter.search("cat");

        assertEquals("q=cat&start=1&limit=40", queries.get(0));
        assertEquals(StickerPackSearchState.SearchLoadingState.Loaded, store.state.getSearchLoadingState());
        assertEquals(1, store.state.getStickerPacks().size());
        assertEquals("Cats", store.state.getStickerPacks().get(0).displayName);
        assertEquals("cat", store.state.getStickerPacks().get(0).subtitle);
    }
}
