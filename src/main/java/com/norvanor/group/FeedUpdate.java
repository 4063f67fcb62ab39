/*
 * Holds one group feed entry as a mutable set of public fields, filled from a JSON object by
 * fromJson and duplicated by copy through a private field-by-field constructor. The update kind
 * arrives as a string and is mapped through the nested UpdateType enum, which falls back to
 * Unspecified for anything it does not recognise. The rsvp value is never read from JSON; it
 * changes only through setExists or is carried over by copy. Yet it takes part in equals and
 * hashCode, so two updates built from the same JSON but with different rsvp values compare
 * unequal.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

import java.util.Hashtable;

import org.json.JSONObject;

public class FeedUpdate implements Entity {
    public String calendarAppointmentUri = "";
    public String contactName = "";
    public String contactUri = "";
    public String groupListUri = "";
    public boolean unread = false;
    public String itemId = "";
    public String itemName = "";
    public String messageId = "";
    public String name = "";
    public String pictureUri = "";
    /**
     * Stays 0 until fromJson sees a timestamp key with a non-empty value.
     */
    public long timestamp = 0;
    public String updateId = "";
    /**
     * Unspecified is both the starting value and the result for any unrecognised updateType
     * string.
     */
    public UpdateType updateType = UpdateType.Unspecified;
    /**
     * fromJson never touches this; it starts at MAYBE and changes only via setExists or copy.
     */
    public TriState rsvp = TriState.MAYBE;

    public enum UpdateType {
        CalendarEventNew("CalendarEventNew"),
        CalendarEventChange("CalendarEventChange"),
        ListItemNew("ListItemNew"),
        ListItemChange("ListItemChange"),
        ListItemDeleted("ListItemDeleted"),
        ListItemCompleted("ListItemCompleted"),
        ListCommentPost("ListCommentPost"),
        MemberJoined("MemberJoined"),
        MemberLeft("MemberLeft"),
        PicturePost("PicturePost"),
        PictureCommentPost("PictureCommentPost"),
        PictureCaptionChange("PictureCaptionChange"),
        PictureLike("PictureLike"),
        Unspecified("");

        private final String label;
        /**
         * Label-to-constant lookup, built lazily on the first fromValue call; the table is filled
         * in a local variable and assigned to this field only once complete.
         */
        private static Hashtable<String, UpdateType> typesByName = null;

        UpdateType(String label) {
            this.label = label;
        }

        /**
         * Matches input exactly and case-sensitively against each constant's label. Null or
         * unmatched input, e.g. "memberjoined", returns Unspecified, so callers never receive
         * null.
         */
        public static UpdateType fromValue(String input) {
            if (typesByName == null) {
                Hashtable<String, UpdateType> tempTypeTable = new Hashtable<String, UpdateType>();
                for (UpdateType type : UpdateType.values()) {
                    tempTypeTable.put(type.label, type);
                }
                typesByName = tempTypeTable;
            }
            UpdateType type = null;
            if (input != null) {
                type = typesByName.get(input);
            }
            if (type == null) {
                return Unspecified;
            }
            return type;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }


    @Override
    public final String getId() {
        return updateId;
    }


    @Override
    public final void fromJson(JSONObject aJson) {
        calendarAppointmentUri = aJson.optString("calendarAppointmentUri", calendarAppointmentUri);
        contactName = aJson.optString("contactName", contactName);
        contactUri = aJson.optString("contactUri", contactUri);
        groupListUri = aJson.optString("groupListUri", groupListUri);
        // The JSON key is isUnread, while the field is unread.
        unread = aJson.optBoolean("isUnread", unread);
        itemId = aJson.optString("itemId", itemId);
        itemName = aJson.optString("itemName", itemName);
        messageId = aJson.optString("messageId", messageId);
        name = aJson.optString("name", name);
        pictureUri = aJson.optString("pictureUri", pictureUri);
        // Only a present key touches timestamp. The value is read as a string, so both a JSON
        // number and a quoted number work, e.g. 1700 and "1700" both give 1700. An empty string
        // gives 0, and non-numeric text makes Long.parseLong throw NumberFormatException out of
        // this method, after the earlier fields are already assigned.
        if (aJson.has("timestamp")) {
            String tempTimestamp = aJson.optString("timestamp", "");
            this.timestamp = (tempTimestamp.isEmpty() ? 0 : Long.parseLong(tempTimestamp));
        }
        updateId = aJson.optString("updateId", updateId);
        // The current type's label is the fallback, so a missing key keeps updateType unchanged,
        // while an unknown string becomes Unspecified.
        updateType = UpdateType.fromValue(aJson.optString("updateType", updateType.toString()));

    }

    @Override
    public final Entity copy() {
        // Every field, rsvp included, is assigned to the new instance, so reassigning a field on
        // either object later does not affect the other.
        return new FeedUpdate(this);
    }

    private FeedUpdate(FeedUpdate aSource) {
        calendarAppointmentUri = aSource.calendarAppointmentUri;
        contactName = aSource.contactName;
        contactUri = aSource.contactUri;
        groupListUri = aSource.groupListUri;
        unread = aSource.unread;
        itemId = aSource.itemId;
        itemName = aSource.itemName;
        messageId = aSource.messageId;
        name = aSource.name;
        pictureUri = aSource.pictureUri;
        timestamp = aSource.timestamp;
        updateId = aSource.updateId;
        updateType = aSource.updateType;
        rsvp = aSource.rsvp;
    }

    /**
     * Leaves every field at its declared default, ready for fromJson to fill.
     */
    public FeedUpdate() {

    }

    @Override
    public final void setExists(TriState rsvp) {
        this.rsvp = rsvp;
    }

    @Override
    public final TriState getExists() {
        return rsvp;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // A 31-multiplier fold over the fields in declaration order, using 0 for null references
        // and 1231 or 1237 for the boolean. The timestamp adds only its low 32 bits through the
        // int cast, so timestamps that differ by a multiple of 2^32 contribute alike. The rsvp
        // hash is added last, after the final multiply.
        int hashCode = (((((((((((((((((((((((((((this.calendarAppointmentUri == null ? 0 : this.calendarAppointmentUri.hashCode()) + 31) * 31) + (this.contactName == null ? 0 : this.contactName.hashCode())) * 31) + (this.contactUri == null ? 0 : this.contactUri.hashCode())) * 31) + (this.groupListUri == null ? 0 : this.groupListUri.hashCode())) * 31) + (this.unread ? 1231 : 1237)) * 31) + (this.itemId == null ? 0 : this.itemId.hashCode())) * 31) + (this.itemName == null ? 0 : this.itemName.hashCode())) * 31) + (this.messageId == null ? 0 : this.messageId.hashCode())) * 31) + (this.name == null ? 0 : this.name.hashCode())) * 31) + (this.pictureUri == null ? 0 : this.pictureUri.hashCode())) * 31) + ((int) this.timestamp)) * 31) + (this.updateId == null ? 0 : this.updateId.hashCode())) * 31) + (this.updateType == null ? 0 : this.updateType.hashCode())) * 31);
        if (this.rsvp != null) {
            i = this.rsvp.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FeedUpdate other = (FeedUpdate) obj;
        if (this.calendarAppointmentUri == null) {
            if (other.calendarAppointmentUri != null) {
                return false;
            }
        } else if (!this.calendarAppointmentUri.equals(other.calendarAppointmentUri)) {
            return false;
        }
        if (this.contactName == null) {
            if (other.contactName != null) {
                return false;
            }
        } else if (!this.contactName.equals(other.contactName)) {
            return false;
        }
        if (this.contactUri == null) {
            if (other.contactUri != null) {
                return false;
            }
        } else if (!this.contactUri.equals(other.contactUri)) {
            return false;
        }
        if (this.groupListUri == null) {
            if (other.groupListUri != null) {
                return false;
            }
        } else if (!this.groupListUri.equals(other.groupListUri)) {
            return false;
        }
        if (this.unread != other.unread) {
            return false;
        }
        if (this.itemId == null) {
            if (other.itemId != null) {
                return false;
            }
        } else if (!this.itemId.equals(other.itemId)) {
            return false;
        }
        if (this.itemName == null) {
            if (other.itemName != null) {
                return false;
            }
        } else if (!this.itemName.equals(other.itemName)) {
            return false;
        }
        if (this.messageId == null) {
            if (other.messageId != null) {
                return false;
            }
        } else if (!this.messageId.equals(other.messageId)) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.pictureUri == null) {
            if (other.pictureUri != null) {
                return false;
            }
        } else if (!this.pictureUri.equals(other.pictureUri)) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.updateId == null) {
            if (other.updateId != null) {
                return false;
            }
        } else if (!this.updateId.equals(other.updateId)) {
            return false;
        }
        if (this.updateType == null) {
            if (other.updateType != null) {
                return false;
            }
        } else if (!this.updateType.equals(other.updateType)) {
            return false;
        }
        if (!this.rsvp.equals(other.rsvp)) {
            return false;
        }
        return true;
    }
}
