// Stand-in for the location-sharing SDK: list and duration helpers.
package com.briroto.android.hal;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public final class BrirotoUtils {
    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                list.add(item);
            }
        }
        return list;
    }

    public static String formatDuration(Context context, long durationMs) {
        return DateUtils.formatElapsedTime(durationMs / 1000);
    }
}
