package com.norvanor.avatar.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Avatars load through the cache: the app's avatar cache fetches an image once and shares its holder. */
@RunWith(RobolectricTestRunner.class)
public class AvatarCacheLoadTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void anAvatarIsLoadedFromItsUrlAndSharedThroughTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/avatar.png";
        AvatarCache cache = Alaskaki.getDataModel().avatarLoader;

        Value<DrawableHolder> avatar = cache.loadAvatar(url);
        CoreConnection.await(() -> avatar.get().getWidth() == 7);

        assertEquals(7, avatar.get().getWidth());
        assertEquals(5, avatar.get().getHeight());
        assertSame(avatar, cache.loadAvatar(url));
    }
}
