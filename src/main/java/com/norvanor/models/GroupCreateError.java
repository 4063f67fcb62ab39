/*
 * Decodes a group-creation failure from a JSON payload into a status and a cookie string. The
 * constructor reads a nested groupCreateError object and resolves its status text through the
 * enum, which falls back to Unspecified for unknown text. Although the class extends JSONObject,
 * it stores nothing in it, and equals and hashCode compare only the two fields.
 */
package com.norvanor.models;

import com.norvanor.log.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupCreateError extends JSONObject {
    public GroupCreateErrorStatus status = GroupCreateErrorStatus.Unspecified;
    public String cookie = "";

    public enum GroupCreateErrorStatus {
        FailedLocal("FailedLocal"),
        FailedRemote("FailedRemote"),
        Unspecified("");

        private static Hashtable<String, GroupCreateErrorStatus> lookup = null;
        private final String value;

        GroupCreateErrorStatus(String value) {
            this.value = value;
        }

        /**
         * Resolves wire text through a lazily built map, and null or unknown strings such as
         * "Timeout" yield Unspecified.
         */
        public static GroupCreateErrorStatus fromValue(String val) {
            if (GroupCreateErrorStatus.lookup == null) {
                Hashtable<String, GroupCreateErrorStatus> l =
                        new Hashtable<String, GroupCreateErrorStatus>();

                for (GroupCreateErrorStatus item : GroupCreateErrorStatus.values()) {
                    l.put(item.toString(), item);
                }
                GroupCreateErrorStatus.lookup = l;
            }

            GroupCreateErrorStatus status = null;
            if (val != null) {
                status = GroupCreateErrorStatus.lookup.get(val);
            }
            if (status == null) {
                status = GroupCreateErrorStatus.Unspecified;
            }

            return status;
        }

        public String toString() {
            return value;
        }
    }

    public GroupCreateError(JSONObject json) throws JSONException {
        super();

        // A null payload is tolerated, and the defaults of Unspecified and an empty cookie remain.
        if (json == null) {
            Logger.debug("GroupCreateError: empty json file");
            return;
        } else {
            // getJSONObject throws JSONException when the key is missing or not an object, and the
            // constructor passes that to the caller rather than falling back to defaults.
            JSONObject errorJson = json.getJSONObject("groupCreateError");
            // When status is absent, the fallback is the default's wire string, so the result
            // stays Unspecified.
            this.status = GroupCreateErrorStatus.fromValue(errorJson.optString("status",
                    this.status.toString()));
            this.cookie = errorJson.optString("cookie",
                    this.cookie);
        }
    }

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

        GroupCreateError other = (GroupCreateError) obj;
        if (status == null) {
            if (other.status != null) {
                return false;
            }
        } else if (!status.equals(other.status)) {
            return false;
        }
        if (cookie == null) {
            if (other.cookie != null) {
                return false;
            }
        } else if (!cookie.equals(other.cookie)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds with 17 and multiplies by 31 per field, treating null as 0. For example, with both
        // fields null the result is 17*31*31 = 16337.
        int result = 17;
        result = 31 * result + (status == null ? 0 : status.hashCode());
        result = 31 * result + (cookie == null ? 0 : cookie.hashCode());
        return result;
    }

}
