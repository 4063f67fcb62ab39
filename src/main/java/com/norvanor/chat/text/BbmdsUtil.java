package com.norvanor.chat.text;

import android.text.TextUtils;

import com.norvanor.chat.UserProfile;

/**
 * Text shown for a user of the core.
 */
public final class BbmdsUtil {
    private BbmdsUtil() {
    }

    /** The nickname the user was given when there is one, else the user's display name. */
    public static String getUserName(UserProfile user) {
        if (user == null) {
            return "";
        }
        return TextUtils.isEmpty(user.nickname) ? user.displayName : user.nickname;
    }
}
