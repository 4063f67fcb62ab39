package com.norvanor;

import com.norvanor.util.image.AvatarUtil;

/**
 * Build-time settings: the channel this build is made for, and the avatar size whose loading path
 * the avatar views take.
 */
public final class AppConfig {
    public static final BuildChannel DEFAULT_CHANNEL = BuildChannel.BETA;

    public static final int LOG_LEVEL = AvatarUtil.AvatarSize.SMALL;

    private AppConfig() {
    }
}
