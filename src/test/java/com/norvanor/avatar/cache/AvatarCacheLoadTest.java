package com.norvanor.avatar.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.StandInServers;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Avatars load through the cache: the app's avatar cache fetches an image once and shares its holder. */
@RunWith(RobolectricTestRunner.class)
public class AvatarCacheLoadTest {

    @Test
    public void anAvatarIsLoadedFromItsUrlAndSharedThroughTheCache() throws Exception {
        // A picture the server stand-in draws (96 by 96).
        String url = StandInServers.start().address + "/pictures/avatar.png";
        AvatarCache cache = Alaskaki.getDataModel().avatarLoader;

        Value<DrawableHolder> avatar = cache.loadAvatar(url);
        CoreConnection.await(() -> avatar.get().getWidth() == 96);

        assertEquals(96, avatar.get().getWidth());
        assertEquals(96, avatar.get().getHeight());
        assertSame(avatar, cache.loadAvatar(url));
    }
}
