/*
 * Completes one avatar stream request: when bytes arrive, it stores them in the owning AvatarCache
 * under the queued key and publishes a decoded DrawableHolder to the waiting observable value.
 */
package com.norvanor.avatar.cache;

import android.content.Context;
import android.content.res.Resources;

import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

public final class AvatarStreamHandler extends StreamHandler {

    private final ObservableValue<DrawableHolder> avatarTarget;

    private final Resources resources;

    /**
     * The queued user id, which is also the diskCache key drainQueue checks.
     */
    private final String key;

    private final AvatarCache cache;

    public AvatarStreamHandler(Context context, ObservableValue<DrawableHolder> avatarTarget, String key,
                               AvatarCache avatarCache) {
        this.avatarTarget = avatarTarget;
        this.resources = context.getResources();
        this.key = key;
        this.cache = avatarCache;
    }

    @Override
    protected final void onStreamData(byte[] bytes) {
        // Null or empty data is only logged; it is neither cached nor handed to the holder.
        if (bytes == null || bytes.length == 0) {
            Logger.error("Stream error : null or empty stream received");
            return;
        }
        // Caching comes before setValue, so observers reacting to the new value already find the
        // bytes cached.
        cache.cacheAvatarBytes(key, bytes);
        avatarTarget.setValue(new DrawableHolder(resources, bytes));
    }
}
