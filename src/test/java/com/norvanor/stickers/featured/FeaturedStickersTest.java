package com.norvanor.stickers.featured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.ui.activities.StickerCategoryDetailsActivity;
import com.norvanor.ui.activities.StickerPackListActivity;
import com.norvanor.ui.flux.Store;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The featured tab of the sticker store: banners, new packs and featured categories load from the store server
 * (here a server on this machine), and a category's "see all" opens that category.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedStickersTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void bannersAndPacksLoadAndSeeAllOpensTheCategory() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve("/banners", "{\"banners\":[{\"id\":\"b1\",\"url\":\"https://stickers.example/b1\",\"imageUrl\":\"\",\"duration\":5}]}");
        serve("/sticker_packs", "{\"stickerpacks\":[{\"id\":\"p1\",\"name\":\"Cats\",\"sku\":\"cats\"}]}");
        serve("/categories/featured", "{\"featured\":[{\"slug\":\"animals\",\"name\":\"Animals\","
                + "\"stickerpacks\":[{\"id\":\"p2\",\"name\":\"Dogs\",\"sku\":\"dogs\"}]}]}");
        server.start();
        // The store's server setting: a fetcher pointed at this machine.
        FeaturedStickerFetcher fetcher = new FeaturedStickerFetcher(RemoteConfig.getInstance(),
                "http://localhost:" + server.getAddress().getPort(), GsonConverterFactory.create(), new OkHttpClient());
        FeaturedStickerPresenter presenter = new FeaturedStickerPresenter(fetcher,
                new Store<>(new FeaturedStickerState(), (com.norvanor.ui.flux.Reducer) new FeaturedStickerReducer(), Runnable::run),
                Schedulers.trampoline());

        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class,
                StickerPackListActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "test")).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Once injected, the tab's presenter is the one reading that server.
        fragments.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof FeaturedStickerFragment) {
                    ((FeaturedStickerFragment) f).presenter = presenter;
                    presenter.setView(new WeakReference<>((FeaturedStickerFragment) f));
                }
            }
        }, false);
        FeaturedStickerFragment featured = new FeaturedStickerFragment();
        fragments.beginTransaction().add(android.R.id.content, featured).commitNow();
        ShadowLooper.idleMainLooper();

        // Banner row first, then the new packs, then the featured category.
        RecyclerView list = featured.featuredRecyclerView;
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, featured.errorPage.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        FeaturedStickerItemView category = (FeaturedStickerItemView) list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Animals", ((android.widget.TextView) category.findViewById(com.norvanor.R.id.featured_sticker_item_name)).getText().toString());

        category.findViewById(com.norvanor.R.id.featured_sticker_item_see_all).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerCategoryDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("animals", opened.getStringExtra("category_slug"));
    }
}
