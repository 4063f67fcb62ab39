/*
 * Holds one ad image, its height and URL, chosen from a list of JSON image entries, and loads that
 * image as a drawable on request. selectBestFit parses every entry's height, picks a target height
 * from a sorted copy, maps it back to the entry's position in the original list and wraps that
 * entry. fetchStatus starts a single download on first call and hands every later caller the same
 * observable value, which starts out holding the default large channel icon.
 */
package com.norvanor.util;

import android.content.Context;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class AdImageInfo {

    private final int height;
    /**
     * Null until fetchStatus first runs; after that it is the one value shared by all its callers.
     */
    private ObservableValue<DrawableHolder> cachedStatus;
    public final String url;

    private AdImageInfo(JSONObject image) {
        height = image.optInt("height");
        url = image.optString("url");
    }

    /**
     * Picks the smallest height strictly above the preferred one, or the largest when none is
     * above the preferred. Example: heights 50, 100, 200 with preferred 60 give 100, and
     * with 120 give 200.
     */
    public static AdImageInfo selectBestFit(List<JSONObject> imageNodes, int prefferedHeight) {
        // Two copies of the heights are kept: the sorted one finds the target height, the unsorted
        // one maps it back to the entry's index in imageNodes.
        int[] myIntArray = new int[imageNodes.size()];
        int[] myBackupArray = new int[imageNodes.size()];
        int bestIndex = -1;
        try {
            // A single entry is returned without parsing its height at all.
            if (imageNodes.size() == 1) {
                return new AdImageInfo(imageNodes.get(0));
            }
            for (int i = 0; i < imageNodes.size(); i++) {
                myIntArray[i] = Integer.parseInt(imageNodes.get(i).getString("height"));
                myBackupArray[i] = Integer.parseInt(imageNodes.get(i).getString("height"));
            }

            Arrays.sort(myBackupArray);

            int myHeight;

            if (prefferedHeight >= myBackupArray[myBackupArray.length - 1]) {
                myHeight = myBackupArray[myBackupArray.length - 1];
            } else {
                // With sorted 50, 100, 200 and preferred 60, the walk takes 200, then 100, and
                // stops at 50 because 60 is not below 50 and not at or above 100; with preferred
                // exactly 100 it stops at 100 and keeps 200.
                myHeight = myBackupArray[myBackupArray.length - 1];

                // walk down the sorted heights until one is not above the preferred height
                // while the previously taken one is
                for (int e = myBackupArray.length - 1;
                        e >= 0 && (prefferedHeight < myBackupArray[e] || prefferedHeight >= myHeight); e--) {
                    myHeight = myBackupArray[e];
                }
            }
            // There is no break, so when heights repeat, the last entry with the chosen height
            // wins.
            for (int u = 0; u < myIntArray.length; u++) {
                if (myHeight == myIntArray[u]) {
                    bestIndex = u;
                }
            }
        } catch (Exception e) {
            Logger.logJson(e);
        }
        // A missing or non-numeric height throws, leaving bestIndex at -1, and Math.max turns that
        // into the first entry.
        return new AdImageInfo(imageNodes.get(Math.max(0, bestIndex)));
    }

    /**
     * Only the first call creates the observable value and starts UrlImageLoadTask on this image's
     * URL; later calls, with any context, return that same value, so the image is requested once
     * per instance.
     */
    public final Value<DrawableHolder> fetchStatus(Context context) {
        if (this.cachedStatus == null) {
            cachedStatus = new ObservableValue<>(
                    new DrawableHolder(Alaskaki.getDataModel().getDefaultLargeChannelIcon()));
            new UrlImageLoadTask(context, this.cachedStatus).execute(url);
        }
        return this.cachedStatus;
    }

    /**
     * TextUtils.equals treats two null URLs as equal.
     */
    public final boolean isSameAs(AdImageInfo onlineStatus) {
        return this.height == onlineStatus.height && TextUtils.equals(this.url, onlineStatus.url);
    }

}
