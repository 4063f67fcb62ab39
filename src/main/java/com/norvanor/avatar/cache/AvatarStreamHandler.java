package com.norvanor.avatar.cache;

import android.content.Context;
import android.content.res.Resources;

import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

/**
 * Delivers one avatar stream into the shared byte cache and into the holder waiting for it, both
 * under the queued user id.
 */
public final class AvatarStreamHandler extends StreamHandler {

    private final ObservableValue<DrawableHolder> avatarTarget;

    private final Resources resources;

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
        cache.cacheAvatarBytes(key, bytes);
        avatarTarget.setValue(new DrawableHolder(resources, bytes));
        // Null or empty data has already been cached and handed to the holder by this point; this
        // check only logs it.
        if (bytes == null || bytes.length == 0) {
            Logger.error("Stream error : null or empty stream received");
        }
    }
}
