/*
 * Reads the recently used sticker entries from SharedPreferences, where they are stored as one
 * string joined by "###". The first read, detected by a boolean flag, wipes the stored string once
 * and sets the flag false, so later reads return whatever was stored after that.
 */
package com.norvanor.ui;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public final class RecentStickerStore {
    final SharedPreferences prefs;

    public RecentStickerStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public final ArrayList<String> getRecentStickers() {
        if (this.prefs.getBoolean("FIRST_ATTEMPT_CLEAR_RECENT_STICKERS_0", true)) {
            this.prefs.edit().putString("recently_used_sticker", null).putBoolean("FIRST_ATTEMPT_CLEAR_RECENT_STICKERS_0", false).commit();
        }
        String recentStickers = this.prefs.getString("recently_used_sticker", null);
        if (recentStickers == null) {
            return new ArrayList();
        }
        // Splits the stored string, so "a###b" gives [a, b]; the copy into a new ArrayList lets
        // the caller change the list.
        return new ArrayList(Arrays.asList(recentStickers.split("###")));
    }
}
