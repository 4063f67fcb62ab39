/*
 * Finds a user's small avatar image on disk from the user's id and avatar hash, returning the file
 * only when it has content and can be read.
 */
package com.norvanor.util.image;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;

import java.io.File;

public final class AvatarUtil {
    /**
     * Returns null after a debug log when the profile has no avatar hash; otherwise the path is
     * built under the contacts sync manager's avatar directory.
     */
    public static File getAvatarFile(UserProfile user) {
        String userId = user.uri;
        String avatarHash = user.avatarHash;
        if (avatarHash == null || avatarHash.length() == 0) {
            Logger.debug("AvatarUtil  empty user.avatarHash = " + avatarHash + " for user.uri=" + userId);
        } else {
            return getReadableFile(buildAvatarPath(userId, avatarHash, Alaskaki.getInstance().getContactsSyncManager().avatarDirectory.get()));
        }
        return null;
    }

    /**
     * Only the part of userId after its last slash is used, or the whole id if it has none; e.g.
     * directory "/d/", id "a/b/42" and hash "h" give "/d/42/sm/h". The directory must end with a
     * separator, as the default does.
     */
    public static String buildAvatarPath(String userId, String avatarHash, String cacheDirPath) {
        if (TextUtils.isEmpty(cacheDirPath)) {
            cacheDirPath = Alaskaki.getInstance().getFilesDir().getAbsolutePath() + "/bbmcore/avatars/";
        }
        return cacheDirPath + userId.substring(userId.lastIndexOf("/") + 1, userId.length()) + File.separator + "sm" + File.separator + avatarHash;
    }

    public static File getReadableFile(String filePath) {
        File file = new File(filePath);
        String errorMsg;
        // A missing file also reports length 0, so absent and empty avatars both return null here.
        if (file.length() == 0) {
            errorMsg = "AvatarUtil  empty file for avatar path " + filePath;
            Crashlytics.log(errorMsg);
            Logger.info(errorMsg, new Object[0]);
            return null;
        } else if (file.canRead()) {
            return file;
        } else {
            errorMsg = "AvatarUtil  can't read file for avatar path " + filePath;
            Crashlytics.log(errorMsg);
            Logger.info(errorMsg, new Object[0]);
            return null;
        }
    }

    public static final class AvatarSize {
        public static final int SMALL = 1;
        public static final int LARGE = 2;
        private static final int[] VALUES = new int[]{SMALL, LARGE};

        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected AvatarSize() {
        }
    }
}
