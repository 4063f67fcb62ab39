/*
 * Holds one activity-feed entry as public mutable fields for appointments, contacts, lists and
 * pictures, plus a type tag from the nested enum. Callers fill or refresh it through updateFrom,
 * which reads each field from a JSON object and keeps the current value when a key is absent. The
 * type goes through the enum's string lookup, so unknown text becomes Unspecified. hashCode and
 * equals are overridden so instances compare by content rather than by identity.
 */
package com.norvanor.models;

import java.util.Hashtable;

import org.json.JSONObject;

public final class ActivityUpdate {
    public String appointmentName = "";
    public String appointmentUri = "";
    public String contactName = "";
    /**
     * Starts as null, like listName and pictureCommentId, rather than as an empty string, so
     * updateFrom keeps it null when the JSON lacks the key.
     */
    public String listCommentId;
    public String listItemId = "";
    public String listItemName = "";
    public String listUri = "";
    public String listName;
    public String pictureCommentId;
    public String pictureName = "";
    public String pictureUri = "";
    /**
     * Starts as Unspecified rather than null because updateFrom calls toString on it to build its
     * fallback value.
     */
    public ActivityUpdateType updateType = ActivityUpdateType.Unspecified;

    /**
     * Each constant carries the exact wire string used in JSON, and toString returns that string,
     * not the constant name, so MemberJoin is written and read as MemberJoined.
     */
    public enum ActivityUpdateType {
        CalendarEventChange("CalendarEventChange"),
        CalendarEventNew("CalendarEventNew"),
        ListCommentPost("ListCommentPost"),
        ListItemChange("ListItemChange"),
        ListItemCompleted("ListItemCompleted"),
        ListItemDeleted("ListItemDeleted"),
        ListItemNew("ListItemNew"),
        PictureCaptionChange("PictureCaptionChange"),
        PictureCommentPost("PictureCommentPost"),
        PictureLike("PictureLike"),
        PicturePost("PicturePost"),
        MemberJoin("MemberJoined"),
        MemberLeft("MemberLeft"),
        Unspecified("");

        /**
         * Map from wire string to constant, built on the first fromValue call and reused
         * afterwards.
         */
        private static Hashtable<String, ActivityUpdateType> lookup = null;
        private final String value;

        ActivityUpdateType(String value) {
            this.value = value;
        }

        /**
         * Resolves a wire string to its constant, and null or unmatched input yields Unspecified
         * instead of null. For example, fromValue("PictureLike") returns PictureLike, while
         * fromValue("MemberJoin") returns Unspecified because that constant's key is
         * "MemberJoined".
         */
        public static ActivityUpdateType fromValue(String val) {
            if (ActivityUpdateType.lookup == null) {
                Hashtable<String, ActivityUpdateType> l =
                        new Hashtable<String, ActivityUpdateType>();

                for (ActivityUpdateType item : ActivityUpdateType.values()) {
                    // Keys come from toString, that is the wire value, so lookups match JSON text
                    // rather than Java constant names.
                    l.put(item.toString(), item);
                }
                ActivityUpdateType.lookup = l;
            }

            ActivityUpdateType status = null;
            // Hashtable rejects null keys, so a null argument skips the lookup and falls through
            // to Unspecified.
            if (val != null) {
                status = ActivityUpdateType.lookup.get(val);
            }
            if (status == null) {
                status = ActivityUpdateType.Unspecified;
            }

            return status;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * Refreshes fields from json, using each field's current value as the optString fallback so
     * absent keys leave the field unchanged. A partial payload such as {"listName":"Groceries"}
     * changes only listName.
     */
    public final void updateFrom(JSONObject json) {
        this.appointmentName = json.optString("appointmentName", this.appointmentName);
        this.appointmentUri = json.optString("appointmentUri", this.appointmentUri);
        this.contactName = json.optString("contactName", this.contactName);
        this.listCommentId = json.optString("listCommentId", this.listCommentId);
        this.listItemId = json.optString("listItemId", this.listItemId);
        this.listItemName = json.optString("listItemName", this.listItemName);
        this.listName = json.optString("listName", this.listName);
        this.listUri = json.optString("listUri", this.listUri);
        this.pictureCommentId = json.optString("pictureCommentId", this.pictureCommentId);
        this.pictureName = json.optString("pictureName", this.pictureName);
        this.pictureUri = json.optString("pictureUri", this.pictureUri);
        // The fallback is the current type's wire string, which fromValue maps back to the same
        // constant. A ListItemNew update with no updateType key stays ListItemNew, while an
        // unrecognized value resets it to Unspecified.
        this.updateType = ActivityUpdateType.fromValue(json.optString("updateType",
                this.updateType.toString()));
    }

    @Override
    public final int hashCode() {
        // Folds each of the twelve fields into a running total with multiplier 31, counting a null
        // field as 0, so field order affects the result.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((appointmentName == null) ? 0 : appointmentName.hashCode());
        result = prime * result
                + ((appointmentUri == null) ? 0 : appointmentUri.hashCode());
        result = prime * result
                + ((contactName == null) ? 0 : contactName.hashCode());
        result = prime * result
                + ((listCommentId == null) ? 0 : listCommentId.hashCode());
        result = prime * result
                + ((listItemId == null) ? 0 : listItemId.hashCode());
        result = prime * result
                + ((listItemName == null) ? 0 : listItemName.hashCode());
        result = prime * result
                + ((listName == null) ? 0 : listName.hashCode());
        result = prime * result
                + ((listUri == null) ? 0 : listUri.hashCode());
        result = prime * result
                + ((pictureCommentId == null) ? 0 : pictureCommentId.hashCode());
        result = prime * result
                + ((pictureName == null) ? 0 : pictureName.hashCode());
        result = prime * result
                + ((pictureUri == null) ? 0 : pictureUri.hashCode());
        result = prime * result
                + ((updateType == null) ? 0 : updateType.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // A same-reference check skips the field comparisons.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActivityUpdate other = (ActivityUpdate) obj;
        // Each block treats two nulls as equal and a null against a non-null as different;
        // otherwise it defers to String.equals.
        if (appointmentName == null) {
            if (other.appointmentName != null)
                return false;
        } else if (!appointmentName.equals(other.appointmentName))
            return false;
        if (appointmentUri == null) {
            if (other.appointmentUri != null)
                return false;
        } else if (!appointmentUri.equals(other.appointmentUri))
            return false;
        if (contactName == null) {
            if (other.contactName != null)
                return false;
        } else if (!contactName.equals(other.contactName))
            return false;
        if (listCommentId == null) {
            if (other.listCommentId != null)
                return false;
        } else if (!listCommentId.equals(other.listCommentId))
            return false;
        if (listItemId == null) {
            if (other.listItemId != null)
                return false;
        } else if (!listItemId.equals(other.listItemId))
            return false;
        if (listItemName == null) {
            if (other.listItemName != null)
                return false;
        } else if (!listItemName.equals(other.listItemName))
            return false;
        if (listUri == null) {
            if (other.listUri != null)
                return false;
        } else if (!listUri.equals(other.listUri))
            return false;
        if (pictureCommentId == null) {
            if (other.pictureCommentId != null)
                return false;
        } else if (!pictureCommentId.equals(other.pictureCommentId))
            return false;
        if (pictureName == null) {
            if (other.pictureName != null)
                return false;
        } else if (!pictureName.equals(other.pictureName))
            return false;
        if (pictureUri == null) {
            if (other.pictureUri != null)
                return false;
        } else if (!pictureUri.equals(other.pictureUri))
            return false;
        // Enum constants are singletons, so equals here amounts to an identity check.
        if (updateType == null) {
            if (other.updateType != null)
                return false;
        } else if (!updateType.equals(other.updateType))
            return false;
        return true;
    }
    
    
}
