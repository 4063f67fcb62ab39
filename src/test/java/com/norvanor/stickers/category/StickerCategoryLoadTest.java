package com.norvanor.stickers.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvanor.store.http.ResultCallback;
import com.norvanor.ui.flux.Store;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerCategoryLoadTest {
    private static final Executor INLINE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private Store<StickerCategoryModel, StickerCategoryViewState> store;
    private StickerCategoryFetcher fetcher;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/categories", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"categories\":[{\"slug\":\"animals\",\"name\":\"Animals\",\"count\":12,\"iconUrl\":\"\"},"
                    + "{\"slug\":\"food\",\"name\":\"Food\",\"count\":3,\"iconUrl\":\"\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String baseUrl = "http://localhost:" + server.getAddress().getPort() + "/categories";
        fetcher = new StickerCategoryFetcher(baseUrl, GsonConverterFactory.create(), new OkHttpClient(), INLINE);
        store = new Store<>(new StickerCategoryModel.StickerCategoryModelBuilder().state, (com.norvanor.ui.flux.Reducer) new StickerCategoryReducer(), INLINE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Loads the next page the way the category presenter does: Loading, then the fetch's result. */
    private void loadNextPage() throws InterruptedException {
        store.dispatch(new StickerCategoryViewState.LoadState());
        store.dispatch(new StickerCategoryViewState.LoadingState());
        final CountDownLatch done = new CountDownLatch(1);
        fetcher.executor.execute(new StickerCategoryFetcher$1(fetcher, store.state.stickers.size() + 1, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                store.dispatch(new StickerCategoryViewState.LoadedState(((StickerCategoryFetcher.CategoryListResponse) result).categories));
                done.countDown();
            }

            @Override
            public void onError(int statusCode) {
                store.dispatch(new StickerCategoryViewState.ErrorState());
                done.countDown();
            }
        }));
        assertTrue("the page's fetch answered", done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void categoriesLoadPageAfterPageFromTheStoreServer() throws Exception {
        loadNextPage();
        assertEquals(StickerCategoryModel.LoadStatus.Loaded, store.state.loadStatus);
        assertEquals(2, store.state.stickers.size());
        assertEquals("Animals", store.state.stickers.get(0).name);
        assertEquals(12, store.state.stickers.get(0).count);

        // The next page starts one past the categories already held, and adds to them.
        loadNextPage();
        assertEquals("start=3&limit=40", queries.get(1));
        assertEquals(4, store.state.stickers.size());
    }

    @Test
    public void aFailedPageCountsARetryAndKeepsTheList() throws Exception {
        server.removeContext("/categories");
        loadNextPage();
        assertEquals(StickerCategoryModel.LoadStatus.Error, store.state.loadStatus);
        assertEquals(1, store.state.retryCount);
        assertEquals(0, store.state.stickers.size());
    }

    @Test
    public void anEmptyPageEndsTheList() {
        store.dispatch(new StickerCategoryViewState.LoadState());
        store.dispatch(new StickerCategoryViewState.LoadingState());
        store.dispatch(new StickerCategoryViewState.LoadedState(new ArrayList<StickerCategory>()));
        assertFalse(store.state.hasMore);
        // With no more pages, asking to load changes nothing.
        store.dispatch(new StickerCategoryViewState.LoadState());
        assertEquals(StickerCategoryModel.LoadStatus.Loaded, store.state.loadStatus);
    }
}
