package com.norvanor.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaAsset {
  public String path;
  public String thumbnail;
  public String caption;
  public String extension;
  public MediaAssetStatus status;

  /**
   * String status available for serialization.
   */
  public enum MediaAssetStatus {
    InProgress("InProgress"), NotDownloaded("NotDownloaded"), Failed("Failed"), Available("Available"), Unspecified("");

    private final String value;

    MediaAssetStatus(String value) {
      this.value = value;
    }

    /**
     * Gets the {@link MediaAssetStatus} instance corresponding to the string value.
     * @param value the string that should map to a {@link MediaAssetStatus} value
     * @return the {@link MediaAssetStatus} corresponding to this {@param value}, or {@link MediaAssetStatus#Unspecified} if it was not mapped
     */
    public static MediaAssetStatus parse(String value) {
      try {
        // valueOf matches constant names, so "" falls to Unspecified through the catch. A null
        // argument throws NullPointerException, which is not caught here.
        return valueOf(value);
      } catch (IllegalArgumentException dontcare) {
        return Unspecified;
      }
    }
  }

  /**
   * status is left null by this path.
   */
  private MediaAsset(String path, String thumbnail) {
    this.path = path;
    // With no dot, lastIndexOf returns -1 and the whole path becomes the extension. A trailing dot
    // gives an empty extension.
    this.extension = path.substring(path.lastIndexOf((".")) + 1);
    this.thumbnail = thumbnail;
  }

  public MediaAsset(String path, String thumbnail, String caption) {
    this(path, thumbnail);
    this.caption = caption;
  }

  /**
   * path, extension, thumbnail and status are required and throw JSONException when absent.
   * caption falls back to an empty string.
   */
  public MediaAsset(JSONObject json) throws JSONException {
    this.path = json.getString("path");
    this.extension = json.getString("extension");
    this.thumbnail = json.getString("thumbnail");
    this.caption = json.optString("caption");
    this.status = MediaAssetStatus.parse(json.getString("status"));
  }

}
