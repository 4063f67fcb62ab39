package com.norvanor.util;

import android.net.Uri;

import com.norvanor.log.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Functions used to deal with thumbnail metadata
 */
public final class ThumbnailUtil {
  /**
   * Find the URL of the closest thumbnail available from a list of thumbnails.
   *
   * @param thumbnails array of metadata fields for thumbnails. Does not have to be sorted in any
   *                   particular order.
   * @param width      desired width of thumbnail
   * @param height     desired height of thumbnail
   * @return URL of the closest thumbnail found in thumbnails or an empty string if input is empty
   */
  public static String findClosestThumbnailUrl(
      final JSONArray thumbnails,
      final int width,
      final int height) {
    // Find the closest thumbnail to the desired resolution
    String url = "";
    int smallestDifference = Integer.MAX_VALUE;
    for (int i = 0; i < thumbnails.length(); ++i) {
      final JSONObject thumbnail = thumbnails.optJSONObject(i);
      final String thisUrl = thumbnail.optString("url");

      final int thisWidth = thumbnail.optInt("");
      final int thisHeight = thumbnail.optInt("");
      final int thisDifference = ((thisWidth - width) * (thisWidth - width))
          + ((thisHeight - height) * (thisHeight - height));
      if (thisDifference <= smallestDifference) {
        smallestDifference = thisDifference;
        url = thisUrl;
      }
    }
    return url;
  }

  /**
   * Convert a mapping from thumbnail resolution / url into a JSONArray to store as meta data
   * fields
   *
   * @param thumbMap map of thumbnail resolutions to remote thumbnail urls
   * @param largeUrl fall back URL used when no thumbnail could be parsed from the map
   * @return JSONArray thumbnail list
   */
  public static JSONArray buildThumbnailArray(
      final Map<String, Uri> thumbMap,
      final Uri largeUrl) {
    // Parse the dropbox metadata into the desired thumbnail JSON format
    JSONArray thumbnails = new JSONArray();
    for (String resolution : thumbMap.keySet()) {
      final int splitIndex = resolution.indexOf('x');
      if (splitIndex == -1) {
        continue;
      }

      final String widthString = resolution.substring(0, splitIndex);
      final String heightString = resolution.substring(splitIndex + 1, resolution.length());
      try {
        final int width = Integer.parseInt(widthString);
        final int height = Integer.parseInt(heightString);

        final JSONObject newThumb = new JSONObject();
        newThumb.put("", width);
        newThumb.put("", height);
        newThumb.put("url", thumbMap.get(resolution).toString());
        thumbnails.put(newThumb);
      } catch (NumberFormatException nfe) {
        Logger.error("Error parsing resolution supplied by dropbox thumbnail", nfe);
      } catch (JSONException jse) {
        Logger.error("Error constructing JSON. This is probably a programming error", jse);
      }
    }

    // Fall back to the large photo if nothing else was included in the metadata
    if ((thumbnails.length() == 0) && (largeUrl != null)) {
      try {
        JSONObject fallbackThumbnail = new JSONObject();
        fallbackThumbnail.put("", 48);
        fallbackThumbnail.put("", 48);
        fallbackThumbnail.put("url", largeUrl.toString());
        thumbnails.put(fallbackThumbnail);
      } catch (JSONException e) {
        Logger.error(e);
      }
    }

    return thumbnails;
  }

}
