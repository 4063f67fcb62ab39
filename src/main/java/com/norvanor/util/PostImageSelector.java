/*
 * Chooses one image from a post's image list, either by a preferred width or by greatest height.
 */
package com.norvanor.util;

import java.util.List;

import org.json.JSONObject;

public final class PostImageSelector {
    /**
     * Scans from the end for width 720, so widths [360, 720, 1080, 720] pick index 3. If there is
     * none, the last entry is used, and null or empty input gives null.
     */
    public static PostImage pickImage(List<JSONObject> imagesJson, String farChannelUri, String postId) {
        if (imagesJson != null && imagesJson.size() > 0) {
            for (int i = imagesJson.size() - 1; i >= 0; i--) {
                if (imagesJson.get(i).optInt("width") == 720) {
                    return new PostImage(imagesJson.get(i), postId, farChannelUri);
                }
            }
            return new PostImage(imagesJson.get(imagesJson.size() - 1), postId, farChannelUri);
        }
        return null;
    }

    /**
     * Only a strictly greater height wins, so ties keep the earlier URL, and heights all below 1
     * give null.
     */
    public static String urlOfTallest(List<JSONObject> imagesJson) {
        String url = null;
        if (imagesJson != null && imagesJson.size() > 0) {
            int tallest = 0;
            for (int i = 0; i < imagesJson.size(); i++) {
                PostImage image = new PostImage(imagesJson.get(i), null, null);
                if (image.height > tallest) {
                    tallest = image.height;
                    url = image.url;
                }
            }
        }
        return url;
    }
}
