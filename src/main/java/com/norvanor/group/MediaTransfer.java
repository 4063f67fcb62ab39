/*
 * Builds one media item's description from a JSON object into public fields and maps the transfer
 * state string through the nested TransferState enum.
 */
package com.norvanor.group;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaTransfer {
    public String caption;
    public int duration;
    public String path;
    public TransferState transferState;
    public String thumbnailPath;

    /**
     * path and transferState are required: getString throws JSONException if either is missing.
     * caption and thumbnailPath default to empty strings, and duration to -1.
     */
    public MediaTransfer(JSONObject aJSONObject) throws JSONException {
        this.path = aJSONObject.getString("path");
        this.caption = aJSONObject.optString("caption");
        this.transferState = TransferState.fromValue(aJSONObject.getString("transferState"));
        this.duration = aJSONObject.optInt("duration", -1);
        this.thumbnailPath = aJSONObject.optString("thumbnailPath", "");
    }

    public enum TransferState {
        InProgress("InProgress"),
        Success("Success"),
        Failed("Failed"),
        NotDownloaded("NotDownloaded"),
        Unspecified("");
        private final String value;

        TransferState(String aValue) {
            this.value = aValue;
        }

        /**
         * Matches against the constant names through valueOf, not the value field. Unmatched text,
         * e.g. "Done", returns Unspecified.
         */
        public static TransferState fromValue(String aValue) {
            try {
                return valueOf(aValue);
            } catch (IllegalArgumentException e) {
                return Unspecified;
            }
        }
    }
}
