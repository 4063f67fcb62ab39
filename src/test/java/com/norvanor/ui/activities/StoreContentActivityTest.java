package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.http.StickerPackFetcher;
import com.norvanor.ui.flux.Store;
import com.norvanor.ui.fragments.StickerPackListFragment;
import com.norvanor.ui.presenter.StickerPackPresenter;
import com.norvanor.ui.reducer.StickerPackReducer;
import com.norvanor.ui.state.StickerPackState;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.converter.gson.GsonConverterFactory;

/** The store's content screen for a sticker pack collection lists the collection's packs from the store server. */
@RunWith(RobolectricTestRunner.class)
public class StoreContentActivityTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aCollectionScreenListsItsPacks() throws Exception {
        final List<String> queries = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/packs", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // One page of two packs; the page after it is empty.
            String packs = queries.size() == 1
                    ? "{\"id\":\"p1\",\"name\":\"Cats\",\"sku\":\"cats\"},{\"id\":\"p2\",\"name\":\"Dogs\",\"sku\":\"dogs\"}" : "";
            byte[] body = ("{\"stickerpacks\":[" + packs + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The store's server setting: a fetcher pointed at this machine.
        StickerPackFetcher fetcher = new StickerPackFetcher(RemoteConfig.getInstance(), "http://localhost:" + server.getAddress().getPort() + "/packs",
                GsonConverterFactory.create(), new OkHttpClient(), Runnable::run, Alaskaki.getEventTracker());
        Application app = RuntimeEnvironment.getApplication();
        StickerPackPresenter presenter = new StickerPackPresenter(
                new Store<>(new StickerPackState.StickerPackBuilder().build(), (com.norvanor.ui.flux.Reducer) new StickerPackReducer(),
                        r -> new Handler(Looper.getMainLooper()).post(r)),
                fetcher, app.getSharedPreferences("stickers", 0));

        // The intent the app builds for a collection.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        StoreUtils.openStoreContent(caller, "Free stickers", "free_stickerpacks");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<StoreContentActivity> controller = Robolectric.buildActivity(StoreContentActivity.class, intent);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof StickerPackListFragment) {
                    ReflectionHelpers.setField(f, "loader", presenter);
                    presenter.view = new WeakReference<>((StickerPackListFragment) f);
                }
            }
        }, false);
        StoreContentActivity activity = controller.setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("collectionId=free_stickerpacks&start=1&limit=40", queries.get(0));
        RecyclerView grid = activity.findViewById(R.id.sticker_packs_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Cats", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Dogs", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.titleView)).getText().toString());
    }
}
