package com.norvanor.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoAsset extends JSONObject {
  public String caption;
  public String path;
  public String thumbnail;
  public int duration;
  public VideoAssetStatus status;

  /**
   * String status available for serialization.
   */
  public enum VideoAssetStatus {
    InProgress("InProgress"), NotDownloaded("NotDownloaded"), Failed("Failed"), Available("Available"), Unspecified("");
    
    private final String value;
    
    VideoAssetStatus(String value) {
      this.value = value;
    }

    /**
     * Gets the {@link VideoAssetStatus} instance corresponding to the string value.
     * @param value the string that should map to a {@link VideoAssetStatus} value
     * @return the {@link VideoAssetStatus} corresponding to this {@param value}, or {@link VideoAssetStatus#Unspecified} if it was not mapped
     */
    public static VideoAssetStatus fromValue(String value) {

      VideoAssetStatus status;
      try {
        // valueOf matches constant names, so "" and unknown strings reach Unspecified through the
        // catch.
        status = VideoAssetStatus.valueOf(value);
      } catch (IllegalArgumentException e) {
        status = VideoAssetStatus.Unspecified;
      }

      return status;
    }

    /**
     * Gets the given status value or default, that is {@link VideoAssetStatus#Unspecified} if no state value is specified.
     * @param status The status value to validate.
     * @return The given status value or default.
     */
    public static VideoAssetStatus withDefault(VideoAssetStatus status) {
      if (status == null) {
        status = VideoAssetStatus.Unspecified;
      }

      return status;
    }
    
  }

  /**
   * path and status are required and throw JSONException when absent. Only fields are set, so this
   * object's own JSON content stays empty.
   */
  public VideoAsset(JSONObject json) throws JSONException {
    this.path  = json.getString("path");
    this.caption = json.optString("caption");
    this.status = VideoAssetStatus.fromValue(json.getString("status"));
    // A missing or non-numeric duration becomes -1, so negative values mean unknown.
    this.duration = json.optInt("duration", -1);
    this.thumbnail = json.optString("thumbnail", "");
  }
}
