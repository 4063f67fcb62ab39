/*
 * Holds feed feature flags as static values filled by loadConfig from RemoteConfig and read
 * through static getters. Each of the three keys is read in its own try block, so an error on one
 * key resets only that value to its default (false or NONE) and the rest still load. Until
 * loadConfig runs, the getters return those same defaults.
 */
package com.norvanor.feeds;

import android.text.TextUtils;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;

/**
 * This class stores configuration values for Feeds read from the remote config.
 */
public final class FeedsConfig {

    public enum ImageExpandState {
        EXPANDED("expanded"),
        COLLAPSED("not-expanded"),
        NONE("none"),;

        /**
         * The remote config string for this state, also sent with tracking events as the
         * bbm_feeds_image_A_B parameter.
         */
        public final String value;

        ImageExpandState(String value) {
            this.value = value;
        }
    }

    private static boolean avatarExpandEnabled;
    private static boolean msTimestampsEnabled;
    /**
     * Starts as NONE so isImageExpanded is false before any load.
     */
    private static ImageExpandState imageExpandState = ImageExpandState.NONE;

    public static void loadConfig() {
        Logger.debug("FeedsConfig: setExpandedState");

        try {
            // A RuntimeException from the remote lookup leaves the flag false rather than keeping
            // its earlier value.
            msTimestampsEnabled = RemoteConfig.getInstance().getBoolean("enable_feeds_ms_timestamps");
            Logger.debug("FeedsConfig: mEnableFeedMsTimestamps:" + msTimestampsEnabled);
        } catch (RuntimeException e) {
            Logger.error(e, "Feature Value Error enable_feeds_ms_timestamps");
            msTimestampsEnabled = false;
        }

        try {
            avatarExpandEnabled = RemoteConfig.getInstance().getBoolean("enable_feeds_avatar_update_auto_expand");
            Logger.debug("FeedsConfig: AvatarExpandEnable:" + avatarExpandEnabled);
        } catch (RuntimeException e) {
            Logger.error(e, "Feature Value Error enable_feeds_avatar_update_auto_expand");
            avatarExpandEnabled = false;
        }

        try {
            String strValue = RemoteConfig.getInstance().getString("bbm_feeds_image_A_B");
            if (TextUtils.isEmpty(strValue)) {
                Logger.warn("FeedsConfig: empty KEY_AB_EXPANDED_IMAGE value");
                imageExpandState = ImageExpandState.NONE;
            } else {
                Logger.debug("FeedsConfig: KEY_AB_EXPANDED_IMAGE value:" + strValue);
                // Matching is exact and case-sensitive, so an unexpected value such as "Expanded"
                // falls to NONE.
                switch (strValue) {
                    case "expanded":
                        imageExpandState = ImageExpandState.EXPANDED;
                        break;
                    case "not-expanded":
                        imageExpandState = ImageExpandState.COLLAPSED;
                        break;
                    case "none":
                    default:
                        imageExpandState = ImageExpandState.NONE;
                        break;
                }
            }
        } catch (RuntimeException e) {
            Logger.error(e, "Feature Value Error bbm_feeds_image_A_B");
            imageExpandState = ImageExpandState.NONE;
        }
    }

    public static ImageExpandState getImageExpandState() {
        return imageExpandState;
    }

    /**
     * True for COLLAPSED as well as EXPANDED; only NONE gives false.
     */
    public static boolean isImageExpanded() {
        return imageExpandState != ImageExpandState.NONE;
    }

    public static boolean isAvatarExpandEnabled() {
        return avatarExpandEnabled;
    }

    public static boolean isMsTimestampsEnabled() {
        return msTimestampsEnabled;
    }
}
