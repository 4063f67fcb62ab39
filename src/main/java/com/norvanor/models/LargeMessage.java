/*
 * Tracks a large message by file path and transfer status, and extends JSONObject so the path can
 * also be held as a JSON entry. The path constructor writes the entry and mirrors it into the
 * field. updateFrom later refreshes the field and status from another JSON object without touching
 * those entries. Status text is resolved through the nested enum, with unknown text mapped to
 * Unspecified.
 */
package com.norvanor.models;

import android.text.TextUtils;

import com.norvanor.log.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public final class LargeMessage extends JSONObject {
    public String path;
    public LargeMessageStatus status = LargeMessageStatus.Unspecified;

    public enum LargeMessageStatus {
        Pending("Pending"), Available("Available"), Failed("Failed"), Unspecified("");

        private static Hashtable<String, LargeMessageStatus> lookup = null;
        private final String value;

        LargeMessageStatus(String value) {
            this.value = value;
        }

        /**
         * Builds the string-to-constant map on first use, and null or unmatched text returns
         * Unspecified. Matching is case-sensitive, so "Available" maps to Available but
         * "available" does not.
         */
        public static LargeMessageStatus fromValue(String val) {
            if (LargeMessageStatus.lookup == null) {
                Hashtable<String, LargeMessageStatus> l = new Hashtable<String, LargeMessageStatus>();

                for (LargeMessageStatus item : LargeMessageStatus.values()) {
                    l.put(item.toString(), item);
                }
                LargeMessageStatus.lookup = l;
            }

            LargeMessageStatus status = null;
            if (val != null) {
                status = LargeMessageStatus.lookup.get(val);
            }
            if (status == null) {
                status = LargeMessageStatus.Unspecified;
            }

            return status;
        }

        public String toString() {
            return value;
        }
    }

    public LargeMessage() {
        super();
    }

    public LargeMessage(String path) {
        super();
        // A null or empty path leaves the object empty with a null path, and the failure is only
        // logged.
        if (TextUtils.isEmpty(path)) {
            Logger.error("Cannot create LargeMessage object: path is empty");
            return;
        }

        try {
            this.put("path", path);
            // Set after put, so the field is filled only once the entry is stored.
            this.path = path;
        } catch (JSONException e) {
            Logger.error(e, "Cannot create LargeMessage object");
        }
    }

    /**
     * Absent keys keep their current values. A payload of {"status":"Failed"} changes status to
     * Failed and leaves path as it was.
     */
    public final void updateFrom(JSONObject json) {
        this.path = json.optString("path", this.path);
        this.status = LargeMessageStatus.fromValue(json.optString("status",
                this.status.toString()));
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((path == null) ? 0 : path.hashCode());
        result = prime * result
                + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    /**
     * Compares content over path and status only, replacing JSONObject's identity comparison.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        LargeMessage other = (LargeMessage) obj;
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        if (status == null) {
            if (other.status != null) {
                return false;
            }
        } else if (!status.equals(other.status)) {
            return false;
        }
        return true;
    }

}
