// Stand-in for the location-sharing SDK: the notification icons of the app, one for each count of shares (0 to 9, 13 for a warning).
package com.briroto.android.hal;

import android.util.SparseIntArray;

public class BrirotoPlatformUtils {
    private final SparseIntArray icons = new SparseIntArray();
    private final int defaultIcon;

    public BrirotoPlatformUtils(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }


    public int getNotificationIcon(int index) {
        return icons.get(index, defaultIcon);
    }
}
