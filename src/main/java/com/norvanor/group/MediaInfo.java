/*
 * Describes a media file by its path, thumbnail path, caption and transfer state. It is built
 * either from direct values or from JSON, where path and thumbnailPath are required and the other
 * two fields are optional.
 */
package com.norvanor.group;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaInfo {
    public String path;
    public String thumbnailPath;
    public String caption;
    public TransferState transferState;

    private MediaInfo(String path, String thumbnailPath) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * transferState stays null with this constructor; only the JSON constructor sets it.
     */
    public MediaInfo(String path, String thumbnailPath, String caption) {
        this(path, thumbnailPath);
        this.caption = caption;
    }

    public MediaInfo(JSONObject json) throws JSONException {
        // getString throws JSONException when path or thumbnailPath is missing. A missing caption
        // becomes an empty string.
        this.path = json.getString("path");
        this.thumbnailPath = json.getString("thumbnailPath");
        this.caption = json.optString("caption");
        this.transferState = TransferState.fromString(json.optString("transferState"));
    }

    public enum TransferState {
        InProgress("InProgress"),
        NotDownloaded("NotDownloaded"),
        Failed("Failed"),
        Success("Success"),
        Unspecified("");
        
        private final String label;

        TransferState(String label) {
            this.label = label;
        }

        /**
         * valueOf matches constant names, not labels. The empty string that optString returns for
         * a missing key makes valueOf throw IllegalArgumentException, which yields Unspecified.
         */
        public static TransferState fromString(String value) {
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return Unspecified;
            }
        }
    }
}
