/*
 * Describes a large message asset by a short text, a file path and a download status, and is also
 * a JSON object because it extends JSONObject. The two-argument constructor stores the text and
 * path as JSON entries and mirrors them into public fields. updateFrom later refreshes only the
 * fields from another JSON object. Status strings are resolved through the nested enum, which maps
 * unknown text to Unspecified.
 */
package com.norvanor.models;

import android.text.TextUtils;

import com.norvanor.log.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssetLargeMessage extends JSONObject {
    public String path;
    public String shortText;
    public AssetLargeMessageStatus status = AssetLargeMessageStatus.Unspecified;

    public enum AssetLargeMessageStatus {
        InProgress("InProgress"),
        NotDownloaded("NotDownloaded"),
        Pending("Pending"),
        Available("Available"),
        Failed("Failed"),
        Unspecified("");

        private static Hashtable<String, AssetLargeMessageStatus> lookup = null;
        private final String value;

        AssetLargeMessageStatus(String value) {
            this.value = value;
        }

        /**
         * Builds a lazy lookup keyed by wire string, and null or unmatched input returns
         * Unspecified. For example, "Downloading" gives Unspecified while "Pending" gives Pending.
         */
        public static AssetLargeMessageStatus fromValue(String val) {
            if (AssetLargeMessageStatus.lookup == null) {
                Hashtable<String, AssetLargeMessageStatus> l =
                        new Hashtable<String, AssetLargeMessageStatus>();

                for (AssetLargeMessageStatus item : AssetLargeMessageStatus.values()) {
                    l.put(item.toString(), item);
                }
                AssetLargeMessageStatus.lookup = l;
            }

            AssetLargeMessageStatus status = null;
            if (val != null) {
                status = AssetLargeMessageStatus.lookup.get(val);
            }
            if (status == null) {
                status = AssetLargeMessageStatus.Unspecified;
            }

            return status;
        }

        public String toString() {
            return value;
        }
    }

    public AssetLargeMessage() {
        super();
    }

    public AssetLargeMessage(String shortText, String path) {
        super();
        // TextUtils.isEmpty treats null and zero-length alike. In either case the object is left
        // with no JSON entries and null fields, and only a log line signals the failure.
        if (TextUtils.isEmpty(shortText) || TextUtils.isEmpty(path)) {
            Logger.error("Cannot create AssetLargeMessage object: shortText or path is empty");
            return;
        }

        try {
            this.put("shortText", shortText);
            this.put("path", path);
            // Fields are assigned after both puts, so if a put throws they stay null even though
            // an earlier entry may already be stored.
            this.shortText = shortText;
            this.path = path;
        } catch (JSONException e) {
            Logger.error(e, "Cannot create AssetLargeMessage object");
        }
    }

    /**
     * Missing keys keep the current values. The JSON entries held by this object itself are not
     * touched, so they can differ from the fields afterwards.
     */
    public final void updateFrom(JSONObject json) {
        this.path = json.optString("path", this.path);
        this.shortText = json.optString("shortText", this.shortText);
        this.status = AssetLargeMessageStatus.fromValue(json.optString("status",
                this.status.toString()));
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((path == null) ? 0 : path.hashCode());
        result = prime * result
                + ((shortText == null) ? 0 : shortText.hashCode());
        result = prime * result
                + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    /**
     * Compares path, shortText and status, replacing JSONObject's identity-based equality; stored
     * JSON entries play no part.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AssetLargeMessage other = (AssetLargeMessage) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        if (shortText == null) {
            if (other.shortText != null)
                return false;
        } else if (!shortText.equals(other.shortText))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        return true;
    }

}
